/*
 * Runs a two-step server query. A "Reading" request carries the caller's JSON and returns a key;
 * after a 10-second wait, GetData polls with that key every 5 seconds until the reply is no longer
 * "Not yet" or 15 polls have run. Both requests share one envelope of type, Unix-second key and
 * data. Each is compressed with ZipUtils.gxzip, posted to the clinic's YMLSERVER_URL entry and
 * decoded from the reply's last line. The Callback gets either the parsed RegItem list with the
 * server's status and message, or a timeout message.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.os.Handler;
import android.util.Log;

import com.dradetor.mobile.library.common.ZipUtils;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.data.RegItem;
import com.dradetor.mobile.task.AsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class QueryRegByIdNo {
    /**
     * _clinicID indexes CommandPool.YMLSERVER_URL. An index out of range throws inside the task,
     * is caught, and surfaces as the code=101 message.
     */
    public static void getData(int _clinicID,JSONObject jsonObject, final Callback output_callback ) {
        QueryRegByIdNoTask task=new QueryRegByIdNoTask(jsonObject, _clinicID, output_callback);
        task.execute();

    }


    public interface Callback {
        /**
         * reg is null with both timeout messages and whenever the final reply has no Result field.
         */
        void result(boolean isSuccessfal,String message,ArrayList<RegItem> reg);
    }

    private static class QueryRegByIdNoTask extends AsyncTask<Void,Void,Void> {
        private static final boolean isSuccessful = false;
        private JSONObject detailData;
        private int clinicID;
        private Callback input_callback;
        /**
         * Stays empty when the first request throws, which onPostExecute treats as failure instead
         * of starting to poll.
         */
        private String uuidFromGAE = "";
        private QueryRegByIdNoTask(JSONObject data_input)
        {
            detailData=data_input;
        }
        private QueryRegByIdNoTask(JSONObject data_input, int _clinicID, Callback output_callback)
        {
            this(data_input);
            clinicID=_clinicID;
            input_callback=output_callback;
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject sendTemp = new JSONObject();

                long unixTime = System.currentTimeMillis()/1000L;
                sendTemp.put("type", "Reading");
                sendTemp.put("key", unixTime);
                sendTemp.put("data", detailData);
                String forGZIP=sendTemp.toString();
                String sendString = ZipUtils.gxzip(forGZIP);
                String getResponseString =  NetworkHelper.postFHC(CommandPool.YMLSERVER_URL[clinicID], "ymi", sendString);
                String[] responseList=getResponseString.split("\n");
                // Only the last line of the reply is unzipped, and its whole text becomes the key
                // handed to GetData.
                getResponseString=ZipUtils.gxunzip(responseList[responseList.length-1]);
                uuidFromGAE =getResponseString;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (uuidFromGAE == null || uuidFromGAE.length()==0)
            {
                if (input_callback!=null)
                {
                    input_callback.result(false, "超過讀取時間，可能是網路問題，請稍後再試 code=101。", null);
                }

            }else {
                // The first poll starts 10 seconds later with pollCount 0. new Handler() posts to
                // the Looper of the thread running onPostExecute.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        GetData getData=new GetData(uuidFromGAE, clinicID, input_callback, 0);
                        getData.execute();
                    }
                }, 10 * 1000);
            }
        }

    }
    private static class GetData extends AsyncTask<Void,Void,Void> {
        ArrayList<RegItem> regItems=null;
        String message="";
        boolean isSuccessful=false;
        boolean isNeedWait=false;
        private String uuidFromGAE;
        private int clinicID;
        private Callback input_callback;
        private int pollCount=0;
        private GetData(String key, int _clinicID, Callback callback, int count)
        {
            uuidFromGAE=key;
            clinicID=_clinicID;
            input_callback=callback;
            pollCount=count;
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject sendTemp = new JSONObject();
                long unixTime = System.currentTimeMillis()/1000L;
                sendTemp.put("type", "GetData");
                sendTemp.put("key", unixTime);
                JSONObject dataTemp=new JSONObject();
                dataTemp.put("key",uuidFromGAE);
                sendTemp.put("data",dataTemp);
                String forGZIP=sendTemp.toString();
                String sendString = ZipUtils.gxzip(forGZIP);
                String getResponseString =  NetworkHelper.postFHC(CommandPool.YMLSERVER_URL[clinicID], "ymi", sendString);
                String[] responseList=getResponseString.split("\n");
                getResponseString=ZipUtils.gxunzip(responseList[responseList.length-1]);
                // The counter only advances after a reply arrives. If postFHC or unzipping throws
                // first, isNeedWait stays false and polling ends with the exception text as the
                // message.
                pollCount++;
                // Only an exact "Not yet" reply keeps polling; any other text must parse as JSON
                // with Status and Messaage fields.
                if (getResponseString.equals("Not yet"))
                {
                    isNeedWait=true;
                }else{
                    isNeedWait=false;
                    JSONObject jsonObject=new JSONObject(getResponseString);
                    if (jsonObject.has("Result")) {

                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<RegItem>>() {
                        }.getType();
                        regItems = gson.fromJson(jsonObject.getString("Result"), listType);
                    }
                    // Status 1 means success. isSuccessful is set before Messaage is read, so if
                    // that field is missing the caller may get true together with the
                    // JSONException text as the message.
                    isSuccessful=(jsonObject.getInt("Status")==1)?true:false;
                    message=jsonObject.getString("Messaage");

                }
            } catch (Exception e) {
                // Reported once, with the exception text, by onPostExecute on the main thread.
                message = e.toString();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (isNeedWait){
                // pollCount carries over into each new GetData, so the 15th "Not yet" reply (count
                // 15) stops polling. That gives 10 + 14 × 5 = 80 seconds of scheduled waits before
                // the code=102 message.
                if (pollCount<15) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Log.d("sam",String.valueOf(pollCount));
                            GetData getData=new GetData(uuidFromGAE, clinicID, input_callback, pollCount);
                            getData.execute();
                        }
                    }, 5 * 1000);
                }else{
                    if (input_callback!=null)
                    {
                        input_callback.result(false, "超過讀取時間，可能是網路問題，請稍後再試。 code=102", null);
                    }

                }
            }else{
                if (input_callback!=null)
                {
                    input_callback.result(isSuccessful, message, regItems);
                }
            }
        }

    }
}

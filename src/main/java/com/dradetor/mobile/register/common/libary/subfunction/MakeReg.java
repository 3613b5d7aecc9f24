/*
 * Books a registration in two stages with the server chosen by clinic index. A booking task posts
 * the given JSON and keeps the key the server sends back. Ten seconds later, a chain of poll tasks
 * sends that key until the reply is something other than "Not yet". The ready reply is read as
 * JSON for a status, a message and a RegItem, which go to the callback. A generation counter lets
 * each task detect that a newer getData has replaced it.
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

import java.util.Date;

import org.json.JSONObject;

public class MakeReg {
    private static Callback input_callback;
    private static int clinicID;
    /**
     * Counts the polls answered for the current booking. It is reset before the first poll and
     * compared with 10.
     */
    private static int maxCount;
    private static String uuidFromGAE;
    private static String input_chartNo;
    /**
     * Bumped once per getData. Tasks copy it when built and stop at any mismatch.
     */
    private static volatile int generation;

    public static void getData(int clinic_ID, JSONObject detailData, Callback obj) {
        input_callback = obj;
        clinicID = clinic_ID;
        // Reset so that a failed Booking request shows up in onPostExecute as code 101.
        uuidFromGAE = "";
        // Must come before the task is constructed, because the task copies generation in its
        // field initializer.
        generation++;
        new MakeRegTask(detailData).execute();
    }

    private static class MakeRegTask extends AsyncTask<Void, Void, Void> {
        private static JSONObject detailData;
        private static final boolean isSuccessful = false;
        private final int gen = generation;
        private MakeRegTask(JSONObject _detailData) {
            detailData = _detailData;
        }
        @Override
        protected Void doInBackground(Void... params) {
            if (gen != generation) {
                return null;
            }
            try {
                // Send the booking data; the server answers with a key used to poll for the result
                JSONObject json_Obj = new JSONObject();
                long my_key = new Date().getTime()/1000;
                json_Obj.put("type", "Booking");
                json_Obj.put("key", my_key);
                json_Obj.put("data", detailData);
                String sendData = ZipUtils.gxzip(json_Obj.toString());
                String tempStr = NetworkHelper.postFHC(CommandPool.YMLSERVER_URL[clinicID], "ymi", sendData);
                String[] lines = tempStr.split("\n");
                // Rechecked after the network call, so a superseded task does not overwrite a
                // newer key.
                if (gen != generation) {
                    return null;
                }
                uuidFromGAE = ZipUtils.gxunzip(lines[lines.length - 1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (gen != generation) {
                return;
            }
            // Any exception above leaves the key empty, so the booking ends here with code=101.
            if (uuidFromGAE == null || uuidFromGAE.length() == 0) {
                if (input_callback != null) {
                    input_callback.result(false, "超過讀取時間，可能是網路問題，請稍後再試 code=101。", null);
                }
                return;
            }
            maxCount = 0;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gen != generation) {
                        return;
                    }
                    new GetData().execute();
                }
            }, 10000);
        }
    }

    private static class GetData extends AsyncTask<Void, Void, Void> {
        RegItem regItem = null;
        String message="";
        boolean isSuccessful = false;
        boolean isNeedWait = false;
        private final int gen = generation;
        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject json_Obj = new JSONObject();
                long my_key = new Date().getTime()/1000;
                json_Obj.put("type", "GetData");
                json_Obj.put("key", my_key);
                JSONObject dataObj = new JSONObject();
                dataObj.put("key", uuidFromGAE);
                json_Obj.put("data", dataObj);
                String sendData = ZipUtils.gxzip(json_Obj.toString());
                String tempStr = NetworkHelper.postFHC(CommandPool.YMLSERVER_URL[clinicID], "ymi", sendData);
                String[] lines = tempStr.split("\n");
                String jsonResult = ZipUtils.gxunzip(lines[lines.length - 1]);
                if (gen != generation) {
                    return null;
                }
                // Counted only for a reply decoded for the current booking.
                maxCount++;
                if (jsonResult.equals("Not yet")){
                    isNeedWait= true;
                }else {
                    isNeedWait = false;
                    // The reply must hold "Result" as a string of RegItem JSON, an int "Status"
                    // where 1 means success, and a "Messaage" string. A missing key throws, and
                    // the catch turns the exception into the message.
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    // regItem is set before Status and Messaage are read, so a later failure can
                    // still pass it to the callback.
                    regItem = new Gson().fromJson(jsonObject.getString("Result"), RegItem.class);
                    isSuccessful = (jsonObject.getInt("Status")==1);
                    message = jsonObject.getString("Messaage");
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
            if (gen != generation) {
                return;
            }
            if (isNeedWait) {
                // Poll again until the result is ready or the retry limit is reached
                if (maxCount <10) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (gen != generation) {
                                return;
                            }
                            Log.d("sam", String.valueOf(maxCount));
                            new GetData().execute();
                        }
                    }, 5000);
                    return;
                } else {
                    if (input_callback != null) {
                        input_callback.result(false, "超過讀取時間，可能是網路問題，請稍後再試。 code=102", null);
                    }
                    return;
                }
            }else{
                if (input_callback != null) {
                    // message holds the server text, or the exception text when the request or
                    // parsing failed.
                    input_callback.result(isSuccessful, message, regItem);
                }
            }
        }
    }

    /**
     * Called at most once per getData, and never for a booking replaced by a later getData.
     * regItem is null on both timeout paths.
     */
    public interface Callback{
        void result(boolean isSuccessful, String message, RegItem regItem);
    }


}

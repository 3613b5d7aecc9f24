/*
 * Each task and each delayed Runnable captures the value of a generation counter that cancelIt
 * raises, and compares it before and after network work, so only the newest call touches shared
 * state or reaches the callback. The key request and every poll are zipped JSON posts to the
 * server chosen by clinicID. The first poll runs 10 seconds after the key arrives and later ones
 * every 5 seconds, for at most 10 polls, after which a timeout message is reported.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.os.Handler;
import android.util.Log;

import com.dradetor.mobile.library.common.ZipUtils;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.data.RegItem;
import com.dradetor.mobile.task.AsyncTask;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Cancels a registration in two phases. First it posts a Cancel request and receives a key. Then
 * it polls GetData with that key until the answer is something other than "Not yet". All state is
 * static, so a new cancelIt call replaces the callback and key, and any request still in progress
 * then stops quietly without calling back.
 */
public class CancelRegByIdNo {
    private static String uuidFromGAE;
    private static Callback input_callback;

    public interface Callback {
        void result(boolean isSuccessful, String message);
    }

    private static int clinicID;

    public static void cancelIt(int clinicID, JSONObject detailData, Callback callback) {
        // These assignments drop the previous call's callback and key; generation is raised before
        // the task is built, so the task captures the new value.
        input_callback = callback;
        CancelRegByIdNo.clinicID = clinicID;
        uuidFromGAE = "";
        generation++;
        new CancelRegByIdNo.CancelRegByIdNoTask(detailData).execute();
    }


    private static class CancelRegByIdNoTask extends AsyncTask<Void, Void, Void> {
        /**
         * Static: each construction overwrites it, and doInBackground reads whatever the latest
         * construction stored.
         */
        private static JSONObject detailData;
        /**
         * Always false, so every failure reported from this phase carries false.
         */
        private static final boolean isSuccessful = false;
        private final int gen = generation;

        private CancelRegByIdNoTask(JSONObject detailData) {
            CancelRegByIdNoTask.detailData = detailData;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (gen != generation)
                return null;
            try {
                JSONObject jsonObject = new JSONObject();
                // The request key is Unix time in whole seconds, e.g. 123456789 ms gives 123456.
                long ticks = (new Date().getTime()) / 1000;
                jsonObject.put("type", "Cancel");
                jsonObject.put("key", ticks);
                jsonObject.put("data", detailData);

                String result = ZipUtils.gxzip(jsonObject.toString());
                String CheckIdentityByIdNo = NetworkHelper.postFHC(CommandPool.YMLSERVER_URL[clinicID], "ymi", result);
                // A reply may hold several lines; only the last is unzipped and used as the key.
                String[] CheckIdentityByIdNoArr = CheckIdentityByIdNo.split("\n");
                // Checked after the network call so a superseded request does not store its key
                // over the newer call's.
                if (gen != generation)
                    return null;
                uuidFromGAE = ZipUtils.gxunzip(CheckIdentityByIdNoArr[CheckIdentityByIdNoArr.length - 1]);
                Log.d("uuidFromGAE", uuidFromGAE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (gen != generation)
                return;

            // cancelIt reset the key to empty, so it is still empty when the post or unzip threw,
            // and the caller gets the code=101 message.
            if (uuidFromGAE.length() == 0) {
                if (input_callback != null)
                    input_callback.result(isSuccessful, "超過讀取時間，可能是網路問題，請稍後再試 code=101。");
                return;
            }

            // Reset before polling so this call gets a full 10 polls.
            maxCount = 0;

            // The handler uses the looper of the thread running onPostExecute; the generation is
            // checked again when the delay ends, since cancelIt may have been called in the
            // meantime.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gen != generation)
                        return;
                    new GetData().execute();
                }
            }, 10000);
        }
    }

    /**
     * Counts GetData polls of the live call; onPostExecute reads it to stop at 10.
     */
    private static int maxCount;
    /**
     * volatile so background threads see the latest increment made by cancelIt.
     */
    private static volatile int generation;

    private static class GetData extends AsyncTask<Void, Void, Void> {
        ArrayList<RegItem> regItems = null;
        String message = "";
        boolean isSuccessful = false;
        boolean isNeedWait = false;
        private final int gen = generation;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject jsonObject = new JSONObject();
                long ticks = (new Date().getTime()) / 1000;
                jsonObject.put("type", "GetData");
                jsonObject.put("key", ticks);

                JSONObject data = new JSONObject();
                data.put("key", uuidFromGAE);

                jsonObject.put("data", data);

                String result = ZipUtils.gxzip(jsonObject.toString());
                String CheckIdentityByIdNo = NetworkHelper.postFHC(CommandPool.YMLSERVER_URL[clinicID], "ymi", result);
                String[] CheckIdentityByIdNoArr = CheckIdentityByIdNo.split("\n");
                String responseStr = ZipUtils.gxunzip(CheckIdentityByIdNoArr[CheckIdentityByIdNoArr.length - 1]);
                // Checked after the post so a poll superseded mid-request neither counts nor sets
                // a result.
                if (gen != generation)
                    return null;
                Log.d("uuidFromGAE", "doInBackground: " + maxCount + " " + uuidFromGAE);
                Log.d("uuidFromGAE", "doInBackground: " + responseStr);
                // Counted only after a reply was received and decoded; a request that throws
                // before this point is not counted.
                maxCount++;

                // Only the exact text 'Not yet' means keep waiting; any other reply is parsed as
                // JSON.
                if (responseStr.equals("Not yet"))
                    isNeedWait = true;
                else {
                    isNeedWait = false;

                    JSONObject obj = new JSONObject(responseStr);

                    // Status 1 means success and any other value failure; the message comes from
                    // the key 'Messaage' as spelled here.
                    int Status = obj.getInt("Status");
                    if (Status == 1)
                        isSuccessful = true;
                    else
                        isSuccessful = false;
                    message = obj.getString("Messaage");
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
            if (gen != generation)
                return;
            // Trace: after the 9th poll maxCount is 9, and another poll is scheduled 5 seconds
            // later; after the 10th it is 10 and the code=102 timeout is reported. A reply other
            // than 'Not yet', or an exception, goes straight to the callback.
            if (isNeedWait) {
                if (maxCount < 10) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (gen != generation)
                                return;
                            Log.d("sam", String.valueOf(maxCount));
                            new GetData().execute();
                        }
                    }, 5000);
                } else if (input_callback != null)
                    input_callback.result(false, "超過讀取時間，可能是網路問題，請稍後再試。 code=102");
            } else if (input_callback != null)
                input_callback.result(isSuccessful, message);
        }
    }
}

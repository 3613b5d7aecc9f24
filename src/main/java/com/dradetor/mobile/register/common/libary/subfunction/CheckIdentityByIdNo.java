/*
 * Looks up identity records for an ID number and keeps the one whose ID number and birth date both
 * match the caller's. It works in two phases on static fields: a CheckIdentityByIdNos post sends
 * only the ID number and returns a key, then GetData polls with that key. Polling starts 3 seconds
 * after the key arrives and repeats every 3 seconds while the reply is 'Not yet', for at most 10
 * polls. A generation counter raised by getData and captured by every task and delayed Runnable
 * makes any older call stop quietly. The callback gets true with the matching item, or false with
 * null for no key, a timeout, no match or any parse error.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.os.Handler;
import android.util.Log;

import com.dradetor.mobile.library.common.ZipUtils;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.data.CheckIdentityItem;
import com.dradetor.mobile.task.AsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CheckIdentityByIdNo {
    /**
     * Empty means no key; getData resets it so that a failed key request is detected in
     * onPostExecute.
     */
    private static String uuidFromGAE;
    private static Callback input_callback;
    /**
     * Both inputs are compared with each returned item in GetData; the birth date is never sent to
     * the server.
     */
    private static String input_idNo;
    private static String input_birthDate;

    public interface Callback {
        void result(boolean isSuccessful, CheckIdentityItem checkIdentityItem);
    }

    private static int clinicID;

    /**
     * Every field is reset before generation is raised and the task is built, so the task captures
     * the new generation and starts with no key, no count and no earlier match.
     */
    public static void getData(int clinicID, String idNo, String birthDate, Callback callback) {
        CheckIdentityByIdNo.clinicID = clinicID;
        input_idNo = idNo;
        input_birthDate = birthDate;
        input_callback = callback;
        uuidFromGAE = "";
        maxCount = 0;
        generation++;
        // isSuccessful is static and written by GetData, so it is reset here to keep a match from
        // an earlier call out of this one.
        CheckIdentityByIdNosTask.isSuccessful = false;
        new CheckIdentityByIdNosTask(idNo).execute();
    }

    private static class CheckIdentityByIdNosTask extends AsyncTask<Void, Void, Void> {
        /**
         * Static and overwritten by each construction; doInBackground sends the latest value.
         */
        private static String idNo;
        private static boolean isSuccessful;
        private final int gen = generation;

        private CheckIdentityByIdNosTask(String idNo) {
            CheckIdentityByIdNosTask.idNo = idNo;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject jsonObject = new JSONObject();
                long ticks = (new Date().getTime()) / 1000;
                jsonObject.put("type", "CheckIdentityByIdNos");
                jsonObject.put("key", ticks);

                JSONObject data = new JSONObject();
                data.put("idNo", idNo);
                jsonObject.put("data", data);

                String result = ZipUtils.gxzip(jsonObject.toString());
                String CheckIdentityByIdNo = NetworkHelper.postFHC(CommandPool.YMLSERVER_URL[clinicID], "ymi", result);
                String[] CheckIdentityByIdNoArr = CheckIdentityByIdNo.split("\n");
                String key = ZipUtils.gxunzip(CheckIdentityByIdNoArr[CheckIdentityByIdNoArr.length - 1]);
                // A superseded request does not store its key, so it cannot overwrite the newer
                // call's key.
                if (gen == generation)
                    uuidFromGAE = key;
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

            // Empty when the post or unzip threw or returned nothing; the caller then gets false
            // with no item.
            if (uuidFromGAE.length() == 0) {
                if (input_callback != null)
                    input_callback.result(false, null);
                return;
            }

            maxCount = 0;

            Handler handler = new Handler();
            // The generation is checked again when the 3-second delay ends, since getData may have
            // been called in the meantime.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gen != generation)
                        return;
                    new CheckIdentityByIdNo.CheckIdentityByIdNosTask.GetData().execute();
                }
            }, 3000);
        }

        private static class GetData extends AsyncTask<Void, Void, Void> {
            boolean isNeedWait = false;
            private final int gen = generation;
            /**
             * Stays null unless a matching item is found, so a finished poll without a match
             * reports null.
             */
            private CheckIdentityItem checkIdentityItem;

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
                    // A superseded poll stops here, before counting or matching.
                    if (gen != generation)
                        return null;
                    maxCount++;

                    if (responseStr.equals("Not yet"))
                        isNeedWait = true;
                    else {
                        isNeedWait = false;

                        // The JSON sits between result tags: for
                        // 'x<CheckIdentityByIdNoResult>{...}</CheckIdentityByIdNoResult>' the
                        // first split's [1] is '{...}</CheckIdentityByIdNoResult>' and the second
                        // split's [0] is '{...}'; a reply without the opening tag throws and ends
                        // as a failure.
                        String json = responseStr.split("<CheckIdentityByIdNoResult>")[1].split("</CheckIdentityByIdNoResult>")[0];
                        JSONObject obj = new JSONObject(json);

                        // isNull is true for a missing key or a JSON null, so both become empty
                        // strings and fail the check below.
                        String status = obj.isNull("Status") ? "" : obj.getString("Status");
                        String result2 = obj.isNull("Result") ? "" : obj.getString("Result");

                        // Status must be the string '1' and Result a non-empty JSON array, which
                        // Gson turns into CheckIdentityItem objects.
                        if (status.equals("1") && result2.length() != 0) {
                            Gson gson = new Gson();
                            List<CheckIdentityItem> list = gson.fromJson(result2, new TypeToken<List<CheckIdentityItem>>() {
                            }.getType());
                            // Picks the first item whose ID_NO and BIRTH_DATE equal the inputs
                            // exactly, case and format included; with no match isSuccessful stays
                            // false.
                            for (CheckIdentityItem checkIdentityItem : list)
                                if (checkIdentityItem.getID_NO().equals(input_idNo) &&
                                        checkIdentityItem.getBIRTH_DATE().equals(input_birthDate)) {
                                    this.checkIdentityItem = checkIdentityItem;
                                    isSuccessful = true;
                                    break;
                                }
                        }
                    }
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
                if (isNeedWait) {
                    // Trace: the 9th 'Not yet' leaves maxCount at 9 and schedules a 10th poll 3
                    // seconds later; after the 10th it is 10 and false with null is reported, so
                    // polling lasts about 30 seconds after the key, plus request time.
                    if (maxCount < 10) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (gen != generation)
                                    return;
                                Log.d("sam", String.valueOf(maxCount));
                                new CheckIdentityByIdNo.CheckIdentityByIdNosTask.GetData().execute();
                            }
                        }, 3000);
                    } else if (input_callback != null)
                        input_callback.result(false, null);
                } else if (input_callback != null)
                    input_callback.result(isSuccessful, checkIdentityItem);
            }
        }
    }

    /**
     * Counts polls of the live call; reset in getData and again before polling starts.
     */
    private static int maxCount;
    /**
     * volatile so background threads see each increment made by getData.
     */
    private static volatile int generation;


}

/*
 * Fetches, creates and cancels refillable prescriptions for a member by posting compressed JSON
 * commands to the member's configured server. Each static entry point fills the fields of a fresh
 * task and executes it. The task's doInBackground sends an envelope of type fm_getRF, fm_createRF
 * or fm_cancelRF, a Unix-second key and a data object. It unzips the last line of the reply into
 * an RFReturnItem and parses the user and prescription list only when code and isValid are both 0.
 * onPostExecute then reports through the matching Callback method, passing the caller's userItem
 * back unchanged when parsing never replaced it.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import com.dradetor.mobile.library.common.ZipUtils;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.member.tool.MemberConfigItem;
import com.dradetor.mobile.register.common.libary.data.RFPrescriptionDataItem;
import com.dradetor.mobile.register.common.libary.data.RFPrescriptionItem;
import com.dradetor.mobile.register.common.libary.data.RFReturnItem;
import com.dradetor.mobile.register.common.libary.data.RFUserItem;
import com.dradetor.mobile.task.AsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RFHelper {


    /**
     * Each method receives a success flag, a message, the user item and the prescription list.
     * Depending on the task and path, the list may be null and the message may be null or an
     * exception's text.
     */
    public interface Callback {
        void getRefillablePrescriptionsDidFinish(boolean isSuccessful, String msg,
                                                 RFUserItem userItem,
                                                 List<RFPrescriptionItem> prescriptionItemList);

        void createRefillablePrescriptionsDidFinish(boolean isSuccessful, String msg,
                                                    RFUserItem userItem,
                                                    List<RFPrescriptionItem> prescriptionItemList);

        void cancelRefillablePrescriptionsDidFinish(boolean isSuccessful, String msg,
                                                    RFUserItem userItem,
                                                    List<RFPrescriptionItem> prescriptionItemList);
    }

    /**
     * Empty implementations of all three methods, so a caller overrides only the operation it
     * starts.
     */
    public static abstract class RFHelperCallback implements Callback {


        @Override
        public void getRefillablePrescriptionsDidFinish(boolean isSuccessful, String msg,
                                                        RFUserItem userItem,
                                                        List<RFPrescriptionItem> prescriptionItemList) {

        }

        @Override
        public void createRefillablePrescriptionsDidFinish(boolean isSuccessful, String msg,
                                                           RFUserItem userItem,
                                                           List<RFPrescriptionItem> prescriptionItemList) {

        }

        @Override
        public void cancelRefillablePrescriptionsDidFinish(boolean isSuccessful, String msg,
                                                           RFUserItem userItem,
                                                           List<RFPrescriptionItem> prescriptionItemList) {

        }
    }


    /**
     * The task's fields are set before execute. A null userItem or memberConfigItem makes
     * doInBackground throw, which is reported as msg with isSuccessful false.
     */
    public static void getRefillablePrescriptions(MemberConfigItem memberConfigItem,
                                                  RFUserItem userItem,
                                                  Callback callback) {
        GetRefillablePrescriptions task = new GetRefillablePrescriptions();
        task.memberConfigItem = memberConfigItem;
        task.userItem = userItem;
        task.callback = callback;
        task.execute();


    }

    /**
     * dataItem supplies sPatientNo, sPrescriptionNo, iHowManyTimes, sBDate and sBTime for the
     * request. The outcome arrives through createRefillablePrescriptionsDidFinish.
     */
    public static void createRefillablePrescription(MemberConfigItem memberConfigItem,
                                                    RFUserItem userItem,
                                                    RFPrescriptionDataItem dataItem,
                                                    Callback callback) {

        CreateRefillablePrescription task = new CreateRefillablePrescription();
        task.memberConfigItem = memberConfigItem;
        task.userItem = userItem;
        task.prescriptionDataItem = dataItem;
        task.callback = callback;
        task.execute();
    }


    /**
     * Only getNo() is read from dataItem; it is sent as a string under "no".
     */
    public static void cancelRefillablePrescription(MemberConfigItem memberConfigItem,
                                                    RFUserItem userItem,
                                                    RFPrescriptionDataItem dataItem,
                                                    Callback callback) {

        CancelRefillablePrescription task = new CancelRefillablePrescription();
        task.memberConfigItem = memberConfigItem;
        task.userItem = userItem;
        task.prescriptionDataItem = dataItem;
        task.callback = callback;
        task.execute();
    }


    private static class GetRefillablePrescriptions extends AsyncTask<Void, Void, Void> {

        private MemberConfigItem memberConfigItem;
        private RFUserItem userItem;
        private Callback callback;

        /**
         * These are the defaults reported when the server answers with a nonzero code: false and
         * an empty message. The other two tasks' msg starts null instead.
         */
        private boolean isSuccessful = false;
        private String msg = "";
        private List<RFPrescriptionItem> prescriptionItemList;


        /**
         * Starting with an empty list means the callback gets an empty list, not null, whenever
         * parsing does not replace it.
         */
        public GetRefillablePrescriptions() {
            prescriptionItemList = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject sendTemp = new JSONObject();

                long unixTime = System.currentTimeMillis() / 1000L;
                sendTemp.put("type", "fm_getRF");
                sendTemp.put("key", unixTime);

                JSONObject dataTemp = new JSONObject();
                dataTemp.put("userid", userItem.getUserid());
                dataTemp.put("birthdate", userItem.getBirthdate());
                sendTemp.put("data", dataTemp);

                String forGZIP = sendTemp.toString();
                String sendString = ZipUtils.gxzip(forGZIP);
                // Posted to getFhcUrl() with getFhcId(). The reply may hold several lines, and
                // only the last one is unzipped.
                String getResponseString = NetworkHelper.postFHC(
                        memberConfigItem.getFhcUrl(), memberConfigItem.getFhcId(), sendString);
                String[] responseList = getResponseString.split("\n");

                Gson gson = new Gson();
                RFReturnItem returnItem = gson.fromJson(
                        ZipUtils.gxunzip(responseList[responseList.length - 1]),
                        RFReturnItem.class);

                // A nonzero code skips all parsing, so the callback gets false, an empty msg and
                // the caller's original userItem.
                if (returnItem.getCode() == 0) {
                    // The cast requires getData() to hold a Map. Anything else throws
                    // ClassCastException, which ends up as msg.
                    JSONObject jsonObject = new JSONObject((Map) returnItem.getData());
                    int isValid = jsonObject.getInt("isValid");
                    // msg takes desc before isValid is checked, so a successful call still carries
                    // the server's desc.
                    msg = jsonObject.getString("desc");
                    if (isValid == 0) {


                        // The datas object is used twice: whole as the new userItem, then its
                        // result field as the prescription list.
                        userItem = gson.fromJson(jsonObject.getJSONObject("datas").toString(), RFUserItem.class);
                        // result is read as text. An empty string yields a fixed no-data message
                        // and isSuccessful stays false, although userItem has already been
                        // replaced.
                        String resultStr = jsonObject.getJSONObject("datas").getString("result");
                        if (resultStr.length() != 0) {
                            prescriptionItemList = gson.fromJson(resultStr,
                                    new TypeToken<List<RFPrescriptionItem>>() {
                                    }.getType());
                            isSuccessful = true;
                        } else {
                            msg = "沒有慢箋資料";
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // An exception anywhere, including a missing isValid, desc or datas key, replaces
                // msg with its text. Fields set before the throw keep their values.
                msg = e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (callback != null) {
                callback.getRefillablePrescriptionsDidFinish(isSuccessful, msg,
                        userItem, prescriptionItemList);
            }
        }

    }

    private static class CreateRefillablePrescription extends AsyncTask<Void, Void, Void> {

        private MemberConfigItem memberConfigItem;
        private RFUserItem userItem;
        private Callback callback;
        private RFPrescriptionDataItem prescriptionDataItem;

        private boolean isSuccessful;
        private String msg;
        private List<RFPrescriptionItem> prescriptionItemList;

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Each run starts as a failure; only a fully parsed reply flips this to true.
                isSuccessful = false;
                JSONObject sendTemp = new JSONObject();

                long unixTime = System.currentTimeMillis() / 1000L;
                sendTemp.put("type", "fm_createRF");
                sendTemp.put("key", unixTime);

                JSONObject dataTemp = new JSONObject();
                dataTemp.put("userid", userItem.getUserid());
                dataTemp.put("birthdate", userItem.getBirthdate());
                dataTemp.put("sPatientNo", prescriptionDataItem.getsPatientNo());
                dataTemp.put("sPrescriptionNo", prescriptionDataItem.getsPrescriptionNo());
                // iHowManyTimes is converted to a string before it goes into the JSON data.
                dataTemp.put("iHowManyTimes", String.valueOf(prescriptionDataItem.getiHowManyTimes()));
                dataTemp.put("sBDate", prescriptionDataItem.getsBDate());
                dataTemp.put("sBTime", prescriptionDataItem.getsBTime());

                sendTemp.put("data", dataTemp);

                String forGZIP = sendTemp.toString();
                String sendString = ZipUtils.gxzip(forGZIP);
                String getResponseString = NetworkHelper.postFHC(
                        memberConfigItem.getFhcUrl(), memberConfigItem.getFhcId(), sendString);
                String[] responseList = getResponseString.split("\n");

                Gson gson = new Gson();
                RFReturnItem returnItem = gson.fromJson(
                        ZipUtils.gxunzip(responseList[responseList.length - 1]),
                        RFReturnItem.class);

                if (returnItem.getCode() == 0) {
                    JSONObject jsonObject = new JSONObject((Map) returnItem.getData());
                    int isValid = jsonObject.getInt("isValid");
                    String desc = jsonObject.getString("desc");
                    if (isValid == 0) {


                        userItem = gson.fromJson(jsonObject.getJSONObject("datas").toString(), RFUserItem.class);
                        // Here result must be a JSON array. A string or missing value throws after
                        // userItem was already replaced, leaving isSuccessful false with the
                        // exception text in msg.
                        prescriptionItemList = gson.fromJson(jsonObject.getJSONObject("datas").getJSONArray("result").toString(),
                                new TypeToken<List<RFPrescriptionItem>>() {
                                }.getType());
                        isSuccessful = true;

                    } else {
                        // msg is set only from desc when isValid is nonzero, or from an exception.
                        // So a success or a nonzero code passes msg as null.
                        msg = desc;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                msg = e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (callback != null) {
                // prescriptionItemList is null unless the reply was parsed in full.
                callback.createRefillablePrescriptionsDidFinish(isSuccessful, msg,
                        userItem, prescriptionItemList);
            }
        }

    }

    private static class CancelRefillablePrescription extends AsyncTask<Void, Void, Void> {

        private MemberConfigItem memberConfigItem;
        private RFUserItem userItem;
        private Callback callback;
        private RFPrescriptionDataItem prescriptionDataItem;

        private boolean isSuccessful;
        private String msg;
        private List<RFPrescriptionItem> prescriptionItemList;

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Same flow as creation; only the type and the single no field differ.
                isSuccessful = false;
                JSONObject sendTemp = new JSONObject();

                long unixTime = System.currentTimeMillis() / 1000L;
                sendTemp.put("type", "fm_cancelRF");
                sendTemp.put("key", unixTime);

                JSONObject dataTemp = new JSONObject();
                dataTemp.put("userid", userItem.getUserid());
                dataTemp.put("birthdate", userItem.getBirthdate());
                dataTemp.put("no", String.valueOf(prescriptionDataItem.getNo()));

                sendTemp.put("data", dataTemp);

                String forGZIP = sendTemp.toString();
                String sendString = ZipUtils.gxzip(forGZIP);
                String getResponseString = NetworkHelper.postFHC(
                        memberConfigItem.getFhcUrl(), memberConfigItem.getFhcId(), sendString);
                String[] responseList = getResponseString.split("\n");

                Gson gson = new Gson();
                RFReturnItem returnItem = gson.fromJson(
                        ZipUtils.gxunzip(responseList[responseList.length - 1]),
                        RFReturnItem.class);

                if (returnItem.getCode() == 0) {
                    JSONObject jsonObject = new JSONObject((Map) returnItem.getData());
                    int isValid = jsonObject.getInt("isValid");
                    String desc = jsonObject.getString("desc");
                    if (isValid == 0) {


                        userItem = gson.fromJson(jsonObject.getJSONObject("datas").toString(), RFUserItem.class);
                        // As in creation, result must be a JSON array, and a parse failure leaves
                        // userItem already replaced.
                        prescriptionItemList = gson.fromJson(jsonObject.getJSONObject("datas").getJSONArray("result").toString(),
                                new TypeToken<List<RFPrescriptionItem>>() {
                                }.getType());
                        isSuccessful = true;

                    } else {
                        msg = desc;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                msg = e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (callback != null) {
                // msg is null on success or on a nonzero code, and prescriptionItemList is null
                // unless parsing finished.
                callback.cancelRefillablePrescriptionsDidFinish(isSuccessful, msg,
                        userItem, prescriptionItemList);
            }
        }
    }
}

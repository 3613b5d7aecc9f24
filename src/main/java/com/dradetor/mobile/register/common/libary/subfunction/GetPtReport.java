/*
 * Fetches a patient report in two stages from the server chosen by clinic index. A request task
 * posts the chart number and keeps the key the server sends back. Five seconds later, a chain of
 * poll tasks sends that key until the reply is no longer "Not yet". The ready reply is then parsed
 * into report items and handed to the callback. Every task compares the generation it captured
 * with the current one before it acts.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.os.Handler;
import android.util.Log;
import android.util.Xml;

import com.dradetor.mobile.library.common.ZipUtils;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.data.PtReportItem;
import com.dradetor.mobile.task.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Requests a patient report, then polls the server with the key it returns. All request state
 * lives in static fields, so a later getData call replaces the callback, clinic and key, and any
 * request still running then stops quietly without calling back.
 */
public class GetPtReport {
    private static Callback input_callback;
    private static int clinicID;
    /**
     * Counts the polls answered for the current request. It is reset to 0 before the first poll
     * and compared with 30 after each "Not yet".
     */
    private static int maxCount;
    /**
     * Key returned by the request stage. It is cleared at the start of each request task and sent
     * by every poll.
     */
    private static String uuidFromGAE;
    private static String input_chartNo;
    /**
     * Bumped once per getData. A task whose captured value differs belongs to an older request and
     * exits without writing state or calling back.
     */
    private static volatile int generation;

    public static void getData(int clinic_ID, String chartNo, Callback obj) {
        input_callback = obj;
        clinicID = clinic_ID;
        input_chartNo = chartNo;
        // Must come before the task is built, because the task copies generation in its field
        // initializer. In the other order, the new task would hold the old value and stop itself.
        generation++;
        new GetPtReportTask(chartNo).execute();
    }

    private static class GetPtReportTask extends AsyncTask<Void, Void, Void> {
        private static String chartNo;
        private static final boolean isSuccessful = false;
        private final int gen = generation;
        private GetPtReportTask(String _chartNo) {
            chartNo = _chartNo;
        }
        @Override
        protected Void doInBackground(Void... params) {
            if (gen != generation) return null;
            // Cleared first so that any exception below leaves it null, and onPostExecute then
            // reports failure.
            uuidFromGAE = null;
            try {
                // Request the report; the server answers with a key used to poll for the result
                JSONObject json_Obj = new JSONObject();
                // Current time in whole seconds, e.g. 1234567 ms gives 1234.
                long my_key = new Date().getTime()/1000;
                json_Obj.put("type", "GetPtReport");
                json_Obj.put("key", my_key);
                JSONObject dataObj = new JSONObject();
                dataObj.put("sChartNo", chartNo);
                json_Obj.put("data", dataObj);
                String sendData = ZipUtils.gxzip(json_Obj.toString());
                String tempStr = NetworkHelper.postFHC(CommandPool.YMLSERVER_URL[clinicID], "ymi", sendData);
                // Only the last line of the reply is decoded. Because split drops trailing empty
                // strings, the line used for "a\nb\n" is "b".
                String[] lines = tempStr.split("\n");
                // Checked again after the slow network call, so a superseded task does not
                // overwrite a key that a newer request may already have stored.
                if (gen != generation) return null;
                uuidFromGAE = ZipUtils.gxunzip(lines[lines.length - 1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (gen != generation) return;
            // A missing key ends the request here with (false, null), and no poll is scheduled.
            if (uuidFromGAE == null || uuidFromGAE.length() == 0) {
                if (input_callback != null) {
                    input_callback.result(false, null);
                }
                return;
            }
            maxCount = 0;
            // The no-argument Handler posts to the Looper of the thread running this method. The
            // runnable rechecks the generation because a newer request may start during the
            // five-second wait.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gen != generation) return;
                    new GetData().execute();
                }
            }, 5000);
        }
    }

    private static class GetData extends AsyncTask<Void, Void, Void> {
        List<PtReportItem> ptReportItemList = null;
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
                if (gen != generation) return null;
                // Counted only after a reply was decoded for the current request. If the post or
                // the decode throws, isNeedWait stays false and the poll ends with (false, null).
                maxCount++;
                if (jsonResult.equals("Not yet")){
                    isNeedWait= true;
                }else{
                    isNeedWait = false;
                    // A reply that is neither "Not yet" nor carries this true marker leaves
                    // isSuccessful false and the list null. It is reported without retrying.
                    if (jsonResult.contains("<GetPtReportResult>true</GetPtReportResult>")){

                        // The XmlString content arrives escaped. Only &lt; and &gt; are turned
                        // back into brackets before parsing; other entities stay as they are.
                        jsonResult = jsonResult.split("<XmlString>")[1].split("</XmlString>")[0]
                                .replace("&lt;", "<").replace("&gt;", ">");
                        InputStream stream = new ByteArrayInputStream(jsonResult.getBytes(StandardCharsets.UTF_8));
                        // A parse error part way through still returns the items completed before
                        // it, and isSuccessful is set regardless.
                        ptReportItemList = parseXmlByPull(stream);
                        isSuccessful = true;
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
            if (gen != generation) return;
            if (isNeedWait) {
                // Poll again until the result is ready or the retry limit is reached
                if (maxCount < 30) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (gen != generation) return;
                            Log.d("sam", String.valueOf(maxCount));
                            new GetData().execute();
                        }
                    }, 3000);
                    return;
                } else {
                    if (input_callback != null) {
                        input_callback.result(false, null);
                    }
                    return;
                }
            }else{
                // Reached for a ready reply or after an exception. The list is null unless parsing
                // ran.
                if (input_callback != null) {
                    input_callback.result(isSuccessful, ptReportItemList);
                }
            }
        }
    }

    /**
     * Walks the pull events once. Each ItemResult start tag opens an item from its Code, DataType
     * and ParentCode attributes, the known child tags fill its fields with trimmed text, and the
     * matching end tag appends it. Child tags met outside an ItemResult are skipped because no
     * item is open.
     */
    private static List<PtReportItem> parseXmlByPull(InputStream stream) {
        List<PtReportItem> ptReportItemList = null;

        XmlPullParser pullParser = Xml.newPullParser();

        try {

            pullParser.setInput(stream, "UTF-8");
            PtReportItem itemTmp = null;

            int eventType = pullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // START_DOCUMENT is the parser's first event, so the list exists whenever
                        // setInput succeeded. If setInput throws, null is returned.
                        ptReportItemList = new ArrayList<PtReportItem>();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("ItemResult".equals(pullParser.getName())) {
                            itemTmp = new PtReportItem();
                            itemTmp.setCode(pullParser.getAttributeValue(null, "Code"));
                            itemTmp.setDataType(pullParser.getAttributeValue(null, "DataType"));
                            itemTmp.setParentCode(pullParser.getAttributeValue(null, "ParentCode"));
                        } else if ("Name".equals(pullParser.getName())) {
                            // nextText leaves the parser on this element's END_TAG, so the next()
                            // at the bottom of the loop moves past it.
                            if (itemTmp != null) itemTmp.setName(pullParser.nextText().trim());
                        } else if ("Value".equals(pullParser.getName())) {
                            if (itemTmp != null)
                                itemTmp.setValue(pullParser.nextText().replace("&lt;", "<").replace("&gt;", ">").trim());
                        } else if ("Unit".equals(pullParser.getName())) {
                            if (itemTmp != null) itemTmp.setUnit(pullParser.nextText().trim());
                        } else if ("IsNormal".equals(pullParser.getName())) {
                            if (itemTmp != null) itemTmp.setIsNormal(pullParser.nextText().trim());
                        } else if ("CheckTime".equals(pullParser.getName())) {
                            if (itemTmp != null) itemTmp.setCheckTime(pullParser.nextText().trim());
                        } else if ("NormalUpper".equals(pullParser.getName())) {
                            if (itemTmp != null) itemTmp.setNormalUpper(pullParser.nextText().trim());
                        } else if ("NormalDown".equals(pullParser.getName())) {
                            if (itemTmp != null) itemTmp.setNormalDown(pullParser.nextText().trim());
                        } else if ("DangerUpper".equals(pullParser.getName())) {
                            if (itemTmp != null) itemTmp.setDangerUpper(pullParser.nextText().trim());
                        } else if ("DangerDown".equals(pullParser.getName())) {
                            if (itemTmp != null) itemTmp.setDangerDown(pullParser.nextText().trim());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("ItemResult".equals(pullParser.getName())) {
                            ptReportItemList.add(itemTmp);
                            itemTmp = null;
                        }
                        break;
                }

                eventType = pullParser.next();
            }

        } catch (XmlPullParserException | IOException e) {
            // Parse errors are logged, and whatever was collected so far is returned.
            e.printStackTrace();
        }

        return ptReportItemList;

    }

    /**
     * Called at most once per getData, and never for a request replaced by a later getData. The
     * message is null on every failure path.
     */
    public interface Callback{
        void result(boolean isSuccessful, List<PtReportItem> message);
    }


}

/*
 * Wraps the CRM mobile API for the hospital app: each start method builds a command map with did
 * and token, posts it to one endpoint, parses the JSON reply into lists or table JSON held in
 * fields, and reports the outcome by passing a numeric code to the callback Context. Most commands
 * go through RequestData, which stores the raw body in reqResult; its completion handler then
 * chooses a parser and a code from currentCommandType, which the start method set. Lab orders and
 * details use tag-routed callbacks through httpCallbackListener instead. The full lab table and
 * the DM report are built by synchronous posts inside a plain Thread or a GetDMReport task. Lab
 * parsing depends on a comma-separated code file (rsCodeFilePath) being loaded into RSCodeMaps,
 * and the DM report depends on dmReportSortInfoItemList being set by the caller first.
 */
package com.dradetor.hospital.register.ansn.crm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.HttpCallbackListener;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.task.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRMHelper {

    /**
     * Preferences file and key under which GetDMReport caches lab details per clinic date, stored
     * as URL-safe Base64 of a JSON object whose keys are the clinic dates.
     */
    private final static String DMReportPreferencesFileName = "FMDMReport";
    private final static String DMReportPreferencesKeyName = "DMReport";
    /**
     * Every request in this class posts to this single endpoint; only the command parameter in the
     * posted map selects which operation the server runs.
     */
    private final static String COMMANDURL = "https://203.0.113.10/crm/mobileapi";
    /**
     * Command names sent as the command parameter. Most are also written to currentCommandType,
     * which the completion handler uses to pick both the parser and the result code.
     */
    private final static String COMMDANDLOGIN = "login";
    private final static String COMMDANDPLAN = "plan";
    private final static String COMMDANDARTICLELIST = "articleList";
    private final static String COMMDANDARTICLELOAD = "articleLoad";
    private final static String COMMDANDLABLIST = "labList";
    private final static String COMMDANDGETBSLIST = "bsList";
    private final static String COMMDANDINSERTORUPDATEBS = "bs";
    private final static String COMMDANDGETBPLIST = "bpList";
    private final static String COMMDANDINSERTORUPDATEBP = "bp";
    private final static String COMMDANDGETBMILIST = "bmiList";
    private final static String COMMDANDINSERTORUPDATEBMI = "bmi";
    private final static String COMMDANDDELETEBSLISTITEM = "bsDelete";
    private final static String COMMDANDDELETEBPLISTITEM = "bpDelete";
    private final static String COMMDANDDELETEBMILISTITEM = "bmiDelete";
    private final static String COMMDANDMSGLIST = "msgList";
    private final static String COMMDANDMSGDELETE = "msgDelete";
    private final static String COMMDANDMSGINSERT = "msgInsert";
    /**
     * Local command type only, never sent as a command: startToLoadMoreMsgList sends msgList to
     * the server but records this value, so the reply is appended to the current list instead of
     * replacing it.
     */
    private final static String COMMDANDLOADMOREMSGLIST = "loadMoreMsgList";
    /**
     * Lab commands used by the tag-routed callback path, the synchronous getLabAll helpers and the
     * DM report; they never pass through RequestData.
     */
    private final static String CommandLabOrders = "labOrders";
    private final static String CommandLabDetail = "labDetail";
    /**
     * Preference file and key that hold the session token; getToken and setToken both go through
     * them.
     */
    private final static String TOKEN = "Token";
    private final static String USERINFO = "userInfo";
    /**
     * Cached copy of the token. getToken refreshes it from preferences on every call, so the
     * stored preference is what counts.
     */
    private String token;
    /**
     * Device id sent as did with every request; it is set from UUIDHelper in the constructor.
     */
    private String did;
    private Context context;
    /**
     * Receives every status code this class produces. It is taken from the constructor's Context
     * by a cast.
     */
    private final GetInternetDataCallBack parentFunction;

    private ArrayList<PlanItem> planItems;
    private ArrayList<ArticleListItem> articleListItems;
    private ArrayList<ArticleLoadItem> articleLoadItems;
    private ArrayList<LabListItem> labListItems;
    /**
     * Every line read from the code file is appended here, and this happens again on each
     * parseLabList call.
     */
    private final ArrayList<LabListRSCodeItem> labListRSCodeItems;
    /**
     * Code lookup filled from the code file. Three-column lines are keyed by their code,
     * two-column lines by their code number, so group headers (for example "2000") and individual
     * result codes share one map.
     */
    private HashMap<String, LabListRSCodeItem> RSCodeMaps;
    /**
     * One LabListItem per clinic date, filled by parseLabList; entries are kept across calls and
     * are overwritten only when the same date is parsed again.
     */
    private HashMap<String, LabListItem> labListItemsMap;
    private ArrayList<LabListDisplayRSItem> labListDisplayRSItems;
    /**
     * Display rows per clinic date, rebuilt from labListItemsMap by sortLabListDisplayData each
     * time a lab detail is parsed.
     */
    private final HashMap<String, ArrayList<LabListDisplayRSItem>> labListDisplayItemsMap;
    private ArrayList<MsgListItem> msgListItems;
    /**
     * Set to true by parseLoadMoreMsgList when a page comes back empty; nothing in this class sets
     * it back to false except the setter.
     */
    private Boolean msgListIsLoadFinish;
    /**
     * Page number of the last message-list request. startToGetMsgList sets it, load-more
     * increments it before sending, and an empty load-more reply resets it to 1.
     */
    private int msgListCurrentPage;
    private ArrayList<DailyListBSItem> dailyListBSItems;
    private ArrayList<DailyListBPItem> dailyListBPItems;
    private ArrayList<DailyListBMIItem> dailyListBMIItems;
    private ArrayList<String> labAllDateList;
    /**
     * Raw body of the latest reply, written by RequestData or the tag-102 handler. Every parse
     * method reads its input from here instead of taking a parameter.
     */
    private String reqResult;
    /**
     * Set by each start method before its RequestData runs. At completion it still holds the type
     * set by the most recent start call, and that type decides how the reply is parsed.
     */
    private String currentCommandType;
    /**
     * Path of the comma-separated code file. It must be set before any lab detail is parsed,
     * because parseLabListRSCodeToMap opens it on every parse.
     */
    private String rsCodeFilePath;
    /**
     * JSON text of the full lab table built by getLabAll; it is published before code 7023 is
     * sent.
     */
    private String labReportReturnData;
    /**
     * Column definitions for the DM report. It must be set before startToGetDMReportWithReload,
     * since both the detail filter and the table layout iterate over it.
     */
    private ArrayList<DMReportSortInfoItem> dmReportSortInfoItemList;
    /**
     * JSON text of the DM report table; it is set only when at least one clinic date was returned.
     */
    private String dmReportReturnData;
    /**
     * Date of the last lab detail requested. The tag-102 handler stamps it onto the reply as
     * clinic_date, so it must still hold the requested date when that reply arrives.
     */
    private String currentChoiceLabDate;

    public final static float TEXTALPHA = 0.5f;
    public final static int MESSAGELISTPAGES = 20;
    /**
     * Message paging starts at page 1; the constructor and an empty load-more reply both return to
     * this value.
     */
    public final static int MESSAGELISTSTARTPAGE = 1;
    /**
     * Blood-sugar payloads and parsed rows hold eight slots, keyed bs1 to bs8 with matching
     * bs1Desc to bs8Desc.
     */
    public final static int BSVALUE_COUNT = 8;
    /**
     * Blood pressure uses two groups of three readings (H, L and hb); BPVALUE_COUNT sizes each
     * parsed group array.
     */
    public final static int BPGROUP_COUNT = 2;
    public final static int BPVALUE_COUNT = 3;

    /**
     * The Context must implement GetInternetDataCallBack, or the cast below throws
     * ClassCastException. All lists start empty, the message load-finish flag starts false and
     * paging starts at page 1; rsCodeFilePath and dmReportSortInfoItemList are left unset.
     */
    public CRMHelper(Context context) {
        this.setContext(context);
        this.setDid(context);
        this.parentFunction = (GetInternetDataCallBack) context;
        this.planItems = new ArrayList<PlanItem>();
        this.articleListItems = new ArrayList<ArticleListItem>();
        this.articleLoadItems = new ArrayList<ArticleLoadItem>();
        this.labListItems = new ArrayList<LabListItem>();
        this.labListRSCodeItems = new ArrayList<LabListRSCodeItem>();
        this.RSCodeMaps = new HashMap<String, LabListRSCodeItem>();
        this.labListItemsMap = new HashMap<String, LabListItem>();
        this.labListDisplayRSItems = new ArrayList<LabListDisplayRSItem>();
        this.labListDisplayItemsMap = new HashMap<String, ArrayList<LabListDisplayRSItem>>();
        this.msgListItems = new ArrayList<MsgListItem>();
        this.msgListIsLoadFinish = false;
        this.msgListCurrentPage = MESSAGELISTSTARTPAGE;
        this.dailyListBSItems = new ArrayList<DailyListBSItem>();
        this.dailyListBPItems = new ArrayList<DailyListBPItem>();
        this.dailyListBMIItems = new ArrayList<DailyListBMIItem>();
        this.labAllDateList = new ArrayList<String>();
    }

    /**
     * Logged in means the stored token is non-empty. Because getToken re-reads preferences, this
     * reflects the latest setToken or signout.
     */
    public boolean isLogin() {
        return this.getToken().equals("") ? false : true;
    }

    /**
     * token 置空
     */
    public void signout() {
        // Writes an empty token rather than removing the key, so isLogin returns false afterwards;
        // the did and all cached lists are left as they are before 7021 is sent.
        SharedPreferences.Editor editor = this.getContext().getSharedPreferences(USERINFO, 0).edit();
        editor.putString(TOKEN, "");
        editor.apply();
        this.parentFunction.getMessageFromSubClass(7021);
    }

    public String getDid() {
        return this.did;

    }

    /**
     * Derives the device id from UUIDHelper using the given Context; the String overload replaces
     * it directly.
     */
    public void setDid(Context context) {
        this.did = UUIDHelper.id(context);
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getToken() {
        SharedPreferences sharedPreferences;
        // Reads the token from preferences on every call, with "" as the default when nothing is
        // stored.
        sharedPreferences = this.getContext().getSharedPreferences(USERINFO, 0);
        this.token = sharedPreferences.getString(TOKEN, "");
        return this.token;
    }

    public void setToken(String token) {
        SharedPreferences sharedPreferences;
        sharedPreferences = this.getContext().getSharedPreferences(USERINFO, 0);
        //instantiate a SharedPreferences.Edit Object note: SharedPreferences.Editor belongs to the SharedPreferences Object
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // This literal is the same as TOKEN, so getToken reads back the value written here; apply
        // also updates the cached field below.
        editor.putString("Token", token);
        editor.apply();
        this.token = token;
    }

    /**
     * Starts a login request. Its reply is parsed by parseLoginData, which stores the token on
     * success before 7002 is sent.
     */
    public void startToGetLoginData(String uid, String password) {
        HashMap<String, String> msg = new HashMap<String, String>();
        msg.put("command", COMMDANDLOGIN);
        // Left-pads uid with zeros to ten characters, e.g. "123" becomes "0000000" + "123" =
        // "0000000123". A uid longer than ten characters makes the substring end negative and
        // throws.
        uid = "0000000000".substring(0, 10 - uid.length()) + uid;
        msg.put("uid", uid);
        msg.put("did", this.getDid());
        msg.put("password", password);

        // Recorded before execute so that the completion handler parses this reply as a login; the
        // same pattern is used by every RequestData-based start method below.
        this.setCurrentCommandType(COMMDANDLOGIN);
        (new RequestData()).execute(msg);
        return;
    }

    /**
     * Requests the plan list; the reply is parsed by parsePlanData into planItems, then 7003 is
     * sent.
     */
    public void startToGetPlanData() {
        HashMap<String, String> msg = new HashMap<>();
        msg.put("command", COMMDANDPLAN);
        msg.put("did", this.getDid());
        msg.put("token", this.getToken());

        this.setCurrentCommandType(COMMDANDPLAN);
        (new RequestData()).execute(msg);
        return;
    }

    /**
     * Requests the article list for one category, sent as cate using the category's getValue();
     * the reply fills articleListItems and 7004 is sent.
     */
    public void startToGetArticleList(Article.ArticleCategory articleCategory) {
        HashMap<String, String> msg = new HashMap<>();
        msg.put("command", COMMDANDARTICLELIST);
        msg.put("did", this.getDid());
        msg.put("token", this.getToken());
        msg.put("cate", articleCategory.getValue());

        this.setCurrentCommandType(COMMDANDARTICLELIST);
        (new RequestData()).execute(msg);
        return;
    }

    /**
     * Requests one article by id; parseArticleLoad leaves at most one entry in articleLoadItems
     * and 7005 is sent.
     */
    public void startToGetArticleLoad(String id) {
        HashMap<String, String> msg = new HashMap<>();
        msg.put("command", COMMDANDARTICLELOAD);
        msg.put("did", this.getDid());
        msg.put("token", this.getToken());
        msg.put("id", id);

        this.setCurrentCommandType(COMMDANDARTICLELOAD);
        (new RequestData()).execute(msg);
        return;
    }

    /**
     * First step of a two-request chain: tag 101 tells httpCallbackListener to sort the returned
     * dates, store them, and request the newest date's detail with tag 102.
     */
    public void startToGetLabList() {
        HashMap<String, String> msg = new HashMap<String, String>();
        msg.put("command", CommandLabOrders);
        msg.put("did", this.getDid());
        msg.put("token", this.getToken());
        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString(COMMANDURL);
        // The tag is the only thing the shared listener uses to route the reply, so it must match
        // a branch in onFinish.
        taskParams.setTag(101);
        taskParams.setParams(msg);
        NetworkHelper.sendPostRequest(taskParams, true, this.httpCallbackListener);
        return;
    }

    /**
     * Requests the lab detail for one chosen date through the same tag-102 handler used by the
     * list chain.
     */
    public void startToGetLabDataWithDate(String currentChoiceLabDate) {
        HashMap<String, String> msg = new HashMap<String, String>();
        msg.put("command", CommandLabDetail);
        // Stored before sending because the tag-102 handler labels the reply with this field
        // instead of reading the date from the response.
        this.currentChoiceLabDate = currentChoiceLabDate;
        msg.put("clinicDate", currentChoiceLabDate);
        msg.put("did", this.getDid());
        msg.put("token", this.getToken());
        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString(COMMANDURL);
        taskParams.setTag(102);
        taskParams.setParams(msg);
        NetworkHelper.sendPostRequest(taskParams, true, this.httpCallbackListener);
        return;
    }

    /**
     * Runs getLabAll on a new plain Thread, because it issues one synchronous post for the date
     * list and one more per date. Its results arrive only as codes 7023 or 7001 through
     * parentFunction.
     */
    public void startToGetLabAll() {
        new Thread(
                new Runnable() {
                    public void run() {
                        getLabAll();
                    }
                }
        ).start();
        return;
    }

    /**
     * Builds one table cell as {value, color}. In the lab table, color "0" marks labels, "1" a
     * normal or absent value and "2" an out-of-range value; a JSONException is only printed.
     */
    private JSONObject labCreateRow(String value, String color) {
        JSONObject row = new JSONObject();
        try {
            row.put("value", value);
            row.put("color", color);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return row;
    }

    /**
     * Synchronous request for all clinic dates, returned in server order. A non-200 reply, a
     * non-"0" code or any exception yields an empty list, which makes getLabAll produce only the
     * title row.
     */
    private List<String> getLabAll_dateList() {
        List<String> dataList = new ArrayList<>();
        HashMap<String, String> msg = new HashMap<String, String>();
        msg.put("command", CommandLabOrders);
        msg.put("did", this.getDid());
        msg.put("token", this.getToken());
        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString(COMMANDURL);
        taskParams.setParams(msg);
        try {
            TaskReturn taskReturn = NetworkHelper.post(taskParams);
            if (taskReturn.getResponseCode() == 200) {
                String resultString = taskReturn.getResponseMessage();
                 /*responseMessage 格式
                 *
                 * { "result": [
                 *   {
                 *     "clinic_date": "2019-02-13",
                 *   },
                 *   {
                 *     "clinic_date": "2018-12-14",
                 *   }
                 * ],
                 * "code":"0"
                 * }
                 */
                JSONObject jsonObject = new JSONObject(resultString);//responseMessage

                // With a code other than "0" the list stays empty, but the method still returns
                // normally.
                if (jsonObject.getString("code").equals("0")) {
                    JSONArray result = new JSONArray(jsonObject.getString("result"));
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject object = result.getJSONObject(i);
                        String clinic_date = object.getString("clinic_date");
                        dataList.add(clinic_date);
                    }
                }
                return dataList;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return dataList;
        }
        return dataList;
    }

    /**
     * Synchronous request for one date's lab results. It returns the raw result array, or an empty
     * array on a non-200 reply, a non-"0" code or an exception, so a failing date simply
     * contributes no cells.
     */
    private JSONArray getLabAll_dataWithDate(String date) {
        JSONArray result = new JSONArray();
        HashMap<String, String> msg = new HashMap<String, String>();
        msg.put("command", CommandLabDetail);
        msg.put("clinicDate", date);
        msg.put("did", this.getDid());
        msg.put("token", this.getToken());
        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString(COMMANDURL);
        taskParams.setParams(msg);
        try {
            TaskReturn taskReturn = NetworkHelper.post(taskParams);
            if (taskReturn.getResponseCode() == 200) {
                String resultString = taskReturn.getResponseMessage();
                JSONObject jsonObject = new JSONObject(resultString);
                if (jsonObject.getString("code").equals("0")) {
                    result = new JSONArray(jsonObject.getString("result"));
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        return result;

    }

    /**
     * Builds the full lab history as a JSON array of rows: a title row of dates, then for each
     * code group a header row followed by one row per code with a value cell per date. It relies
     * on RSCodeMaps already being loaded from the code file; with an empty map no result matches
     * and the output is only the title row.
     */
    private void getLabAll() {


        try {

            // labAllMap maps clinic date to (result code to result); labAllCode maps group to
            // (normalized code number to code entry).
            Map<String, Map<String, LabListRSItem>> labAllMap = new HashMap<>();
            Map<String, Map<String, LabListRSCodeItem>> labAllCode = new HashMap<>();
            List<String> labAllDateList = this.getLabAll_dateList();
            for (String clinic_date : labAllDateList) {
                JSONArray labAllDataWithDate = this.getLabAll_dataWithDate(clinic_date);
                Map<String, LabListRSItem> innerMap = new HashMap<>();
                for (int i = 0; i < labAllDataWithDate.length(); i++) {
                    LabListRSItem labListRSItem = new LabListRSItem(labAllDataWithDate.getJSONObject(i));
                    // Results whose code has no three-column entry in RSCodeMaps are dropped
                    // entirely, so they appear neither as rows nor in the date's map.
                    LabListRSCodeItem labListRSCodeItem = this.RSCodeMaps.get(labListRSItem.getCode());
                    if (labListRSCodeItem != null) {
                        // Groups by thousands using integer division, e.g. code number "2345"
                        // gives 2345 / 1000 * 1000 = 2000, written as "2000". A code number that
                        // is not an integer throws NumberFormatException, and the outer catch
                        // turns that into 7001.
                        String group = String.format(Locale.TAIWAN, "%d", Integer.parseInt(labListRSCodeItem.getCodeNubmer()) / 1000 * 1000);
                        Map<String, LabListRSCodeItem> innerMap_code = labAllCode.get(group);
                        // The group's inner map is created on first use; the put below stores it
                        // back, so the same map is reused for later dates.
                        if (innerMap_code == null) {
                            innerMap_code = new HashMap<>();
                        }
                        // Re-formatting drops leading zeros, e.g. "0123" becomes "123". This is
                        // the key used when sorting and looking up codes within a group.
                        String codeNumber = String.format(Locale.TAIWAN, "%d", Integer.parseInt(labListRSCodeItem.getCodeNubmer()));
                        innerMap_code.put(codeNumber, labListRSCodeItem);
                        labAllCode.put(group, innerMap_code);
                        innerMap.put(labListRSItem.getCode(), labListRSItem);
                    }
                }
                // Dates with no known codes are left out of labAllMap, so they get no column in
                // the table.
                if (innerMap.size() != 0) {
                    labAllMap.put(clinic_date, innerMap);
                }
            }
            List<String> labAllMapKey = new ArrayList<>(labAllMap.keySet());
            // Dates are sorted in descending string order; for yyyy-MM-dd strings this puts the
            // newest date first, e.g. 2019-02-13 before 2018-12-14.
            Collections.sort(labAllMapKey, new Comparator<String>() {
                @Override
                public int compare(String s, String t1) {
                    return t1.compareTo(s);
                }
            });
            List<String> labAllCodeKey = new ArrayList<>(labAllCode.keySet());
            // Groups are sorted in ascending string order, e.g. "1000" before "2000".
            Collections.sort(labAllCodeKey, new Comparator<String>() {
                @Override
                public int compare(String s, String t1) {
                    return s.compareTo(t1);
                }
            });

            JSONArray result = new JSONArray();
            JSONArray title = new JSONArray();
            // The title row is a blank cell, a reference-value label, then one cell per date. For
            // two dates that is four cells, and every later row is padded or filled to the same
            // width.
            title.put(labCreateRow("", "0"));
            title.put(labCreateRow("參考值", "0"));
            for (String s : labAllMapKey) {
                title.put(labCreateRow(s, "0"));
            }

            result.put(title);
            for (String group : labAllCodeKey) {
                JSONArray sectionJsonArr = new JSONArray();
                // Each group key such as "2000" must have its own entry in RSCodeMaps, which comes
                // from a two-column line in the code file; otherwise this throws and the whole
                // build reports 7001.
                String displayName = this.RSCodeMaps.get(group).getCodeDesc();

                sectionJsonArr.put(labCreateRow(displayName, "0"));
                // Pads the group header row with the reference column plus one blank per date, so
                // it matches the title row's width of dates + 2.
                int nextItemCount = labAllMapKey.size() + 1;
                for (int i = 0; i < nextItemCount; i++) {
                    sectionJsonArr.put(labCreateRow("", "0"));
                }
                result.put(sectionJsonArr);

                Map<String, LabListRSCodeItem> codesInGroup = labAllCode.get(group);
                List<String> codeNumbers = new ArrayList<>(codesInGroup.keySet());

                // Codes within a group are sorted as strings, not numerically.
                Collections.sort(codeNumbers, new Comparator<String>() {
                    @Override
                    public int compare(String s, String t1) {
                        return s.compareTo(t1);
                    }
                });
                for (String codeNumber : codeNumbers) {
                    LabListRSCodeItem labListRSCodeItem = labAllCode.get(group).get(codeNumber);
                    JSONArray labListRSItemJsonArr = new JSONArray();
                    labListRSItemJsonArr.put(labCreateRow(labListRSCodeItem.getCodeDesc(), "0"));

                    // Holds the range text taken from this code's results. Each date with
                    // isShowRef overwrites it, so the value kept comes from the last such date in
                    // the loop, which is the oldest.
                    String labListRSItemRange = "";
                    // Placeholder at index 1. It is replaced after the date loop with the range
                    // cell, because the range is only known once all dates have been read.
                    labListRSItemJsonArr.put(labCreateRow("", "0"));
                    for (String date : labAllMapKey) {
                        Map<String, LabListRSItem> data = labAllMap.get(date);
                        LabListRSItem labListRSItem = data.get(labListRSCodeItem.code);
                        JSONObject labListRSItemJson = new JSONObject();
                        if (labListRSItem != null) {
                            labListRSItemJson.put("value", labListRSItem.getValue());
                            // Out-of-range results are colored "2" only when the result shows a
                            // reference; results without one are colored "1" whatever their value.
                            if (labListRSItem.isShowRef()) {
                                labListRSItemRange = labListRSItem.getRangeString();
                                if (labListRSItem.isInRange()) {
                                    labListRSItemJson.put("color", "1");
                                } else {
                                    labListRSItemJson.put("color", "2");
                                }
                            } else {
                                labListRSItemJson.put("color", "1");
                            }

                        } else {

                            // A date with no result for this code still gets an empty cell colored
                            // "1", which keeps the columns aligned with the title row.
                            labListRSItemJson.put("value", "");

                            labListRSItemJson.put("color", "1");

                        }
                        labListRSItemJsonArr.put(labListRSItemJson);
                    }
                    JSONObject rangeItem = new JSONObject();
                    rangeItem.put("value", labListRSItemRange);
                    rangeItem.put("color", "0");
                    // JSONArray.put with an index replaces the placeholder at position 1 with the
                    // range cell, colored "0" like the other labels.
                    labListRSItemJsonArr.put(1, rangeItem);
                    result.put(labListRSItemJsonArr);
                }
            }
            // Published before the success code is sent, so the receiver of 7023 can read it
            // through getLabReportReturnData.
            this.labReportReturnData = result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during the build, including a missing group entry or a bad code
            // number, ends the build with 7001, and labReportReturnData is left unchanged.
            this.parentFunction.getMessageFromSubClass(7001);
            return;
        }
        this.parentFunction.getMessageFromSubClass(7023);
        return;
    }

    /**
     * Requests one page of messages. The current page is recorded so that a later load-more
     * continues from it; the reply replaces msgListItems and 7007 is sent.
     */
    public void startToGetMsgList(int page, int size) {
        HashMap<String, String> msg = new HashMap<String, String>();
        msg.put("command", COMMDANDMSGLIST);
        msg.put("did", this.getDid());
        msg.put("token", this.getToken());
        msg.put("page", String.valueOf(page));
        msg.put("size", String.valueOf(size));
        this.msgListCurrentPage = page;
        this.setCurrentCommandType(COMMDANDMSGLIST);
        (new RequestData()).execute(msg);
        return;
    }

    /**
     * Deletes one message by id, sent as a decimal string. parseMsgListDelete only checks the
     * code, and 7009 is sent on success.
     */
    public void startToDeleteMsgList(long messageID) {
        HashMap<String, String> msg = new HashMap<String, String>();
        msg.put("command", COMMDANDMSGDELETE);
        msg.put("did", this.getDid());
        msg.put("token", this.getToken());
        msg.put("id", Long.toString(messageID));
        this.setCurrentCommandType(COMMDANDMSGDELETE);
        (new RequestData()).execute(msg);
        return;
    }

    /**
     * The parameter named context is the message text, sent under the key "context". It shadows
     * the Context field but does not change it.
     */
    public void startToInsertMsgList(String context) {
        HashMap<String, String> msg = new HashMap<String, String>();
        msg.put("command", COMMDANDMSGINSERT);
        msg.put("did", this.getDid());
        msg.put("token", this.getToken());
        msg.put("context", context);
        this.setCurrentCommandType(COMMDANDMSGINSERT);
        (new RequestData()).execute(msg);
        return;
    }

    /**
     * Fetches the next page and appends it to msgListItems. The page counter is advanced before
     * the request is built, so calling this right after startToGetMsgList(1, n) requests page 2.
     */
    public void startToLoadMoreMsgList(int size) {
        HashMap<String, String> msg = new HashMap<String, String>();
        this.msgListCurrentPage += 1;
        msg.put("command", COMMDANDMSGLIST);
        msg.put("did", this.getDid());
        msg.put("token", this.getToken());
        msg.put("page", String.valueOf(this.msgListCurrentPage));
        msg.put("size", String.valueOf(size));
        // The server command is still msgList; this local type routes the reply to
        // parseLoadMoreMsgList, which appends items instead of clearing the list.
        this.setCurrentCommandType(COMMDANDLOADMOREMSGLIST);
        (new RequestData()).execute(msg);
        return;
    }

    /**
     * Both arrays must have at least BSVALUE_COUNT (8) entries, or indexing throws. Null entries
     * are left out of the payload, e.g. only bsValues[6] = "9" sends just bs7=9.
     */
    public void startToInsertOrUpdateBS(String date, String bsValues[], String bsDescValues[]) {
        HashMap<String, String> msg = new HashMap<String, String>();
        msg.put("command", COMMDANDINSERTORUPDATEBS);
        msg.put("did", this.getDid());
        msg.put("token", this.getToken());
        msg.put("date", date);
        // Keys are numbered from 1: slot i is sent as bs(i+1), so index 0 becomes bs1.
        for (int i = 0; i < BSVALUE_COUNT; ++i) {
            String key = String.format("bs%d", i+1);
            String value = bsValues[i];
            if (value != null) {
                msg.put(key, value);
            }
        }
        for (int i = 0; i < BSVALUE_COUNT; ++i) {
            String key = String.format("bs%dDesc", i+1);
            String value = bsDescValues[i];
            if (value != null) {
                msg.put(key, value);
            }
        }
        this.setCurrentCommandType(COMMDANDINSERTORUPDATEBS);
        (new RequestData()).execute(msg);
        return;
    }

    /**
     * Requests all blood-sugar rows; parseBSList rebuilds dailyListBSItems newest first and 7013
     * is sent.
     */
    public void startToGetBSList() {
        HashMap<String, String> msg = new HashMap<String, String>();
        msg.put("command", COMMDANDGETBSLIST);
        msg.put("did", this.getDid());
        msg.put("token", this.getToken());
        this.setCurrentCommandType(COMMDANDGETBSLIST);
        (new RequestData()).execute(msg);
        return;
    }

    /**
     * Deletes the blood-sugar entry for the given date string; success is judged only by code "0"
     * and reported as 7014.
     */
    public void startToDeleteBSListItem(String date) {
        HashMap<String, String> msg = new HashMap<String, String>();
        msg.put("command", COMMDANDDELETEBSLISTITEM);
        msg.put("did", this.getDid());
        msg.put("token", this.getToken());
        msg.put("date", date);
        this.setCurrentCommandType(COMMDANDDELETEBSLISTITEM);
        (new RequestData()).execute(msg);
        return;
    }

    /**
     * bpValues must hold at least six entries. Indices 0 to 2 map to bp1H, bp1L and hb1, indices 3
     * to 5 to bp2H, bp2L and hb2, and null entries are omitted.
     */
    public void startToInsertOrUpdateBP(String date, String bpValues[]) {
        HashMap<String, String> msg = new HashMap<String, String>();
        msg.put("command", COMMDANDINSERTORUPDATEBP);
        msg.put("did", this.getDid());
        msg.put("token", this.getToken());
        msg.put("date", date);
        String value;
        value = bpValues[0];
        if( value != null ) {
            msg.put("bp1H",value);
        }
        value = bpValues[1];
        if( value != null ) {
            msg.put("bp1L",value);
        }
        value = bpValues[2];
        if( value != null ) {
            msg.put("hb1",value);
        }
        value = bpValues[3];
        if( value != null ) {
            msg.put("bp2H",value);
        }
        value = bpValues[4];
        if( value != null ) {
            msg.put("bp2L",value);
        }
        value = bpValues[5];
        if( value != null ) {
            msg.put("hb2",value);
        }
        this.setCurrentCommandType(COMMDANDINSERTORUPDATEBP);
        (new RequestData()).execute(msg);
        return;
    }

    /**
     * Requests all blood-pressure rows; parseBPList splits each row into two three-value groups
     * and 7016 is sent.
     */
    public void startToGetBPList() {
        HashMap<String, String> msg = new HashMap<String, String>();
        msg.put("command", COMMDANDGETBPLIST);
        msg.put("did", this.getDid());
        msg.put("token", this.getToken());
        this.setCurrentCommandType(COMMDANDGETBPLIST);
        (new RequestData()).execute(msg);
        return;
    }

    /**
     * Deletes the blood-pressure entry for the given date; a "0" code gives 7017.
     */
    public void startToDeleteBPListItem(String date) {
        HashMap<String, String> msg = new HashMap<String, String>();
        msg.put("command", COMMDANDDELETEBPLISTITEM);
        msg.put("did", this.getDid());
        msg.put("token", this.getToken());
        msg.put("date", date);
        this.setCurrentCommandType(COMMDANDDELETEBPLISTITEM);
        (new RequestData()).execute(msg);
        return;
    }

    /**
     * All three measures are put into the map even when null, unlike the BS and BP builders, which
     * skip null values.
     */
    public void startToInsertOrUpdateBMI(String date, String ht, String bw, String waist) {
        HashMap<String, String> msg = new HashMap<String, String>();
        msg.put("command", COMMDANDINSERTORUPDATEBMI);
        msg.put("did", this.getDid());
        msg.put("token", this.getToken());
        msg.put("date", date);
        msg.put("ht", ht);
        msg.put("bw", bw);
        msg.put("waist", waist);
        this.setCurrentCommandType(COMMDANDINSERTORUPDATEBMI);
        (new RequestData()).execute(msg);
        return;
    }

    /**
     * Requests all BMI rows; parseBMIList derives BMI from ht and bw where both are present and
     * 7019 is sent.
     */
    public void startToGetBMIList() {
        HashMap<String, String> msg = new HashMap<String, String>();
        msg.put("command", COMMDANDGETBMILIST);
        msg.put("did", this.getDid());
        msg.put("token", this.getToken());
        this.setCurrentCommandType(COMMDANDGETBMILIST);
        (new RequestData()).execute(msg);
        return;
    }

    /**
     * Deletes the BMI entry for the given date; a "0" code gives 7020.
     */
    public void startToDeleteBMIListItem(String date) {
        HashMap<String, String> msg = new HashMap<String, String>();
        msg.put("command", COMMDANDDELETEBMILISTITEM);
        msg.put("did", this.getDid());
        msg.put("token", this.getToken());
        msg.put("date", date);
        this.setCurrentCommandType(COMMDANDDELETEBMILISTITEM);
        (new RequestData()).execute(msg);
        return;
    }

    /**
     * Builds the DM report in a GetDMReport task. The map starts as a labOrders request for the
     * date list, and the task then fetches details per date. reload requests detail even for dates
     * already present in the stored report.
     */
    public void startToGetDMReportWithReload(boolean reload) {
        HashMap<String, String> msg = new HashMap<String, String>();
        msg.put("command", CommandLabOrders);
        msg.put("did", this.getDid());
        msg.put("token", this.getToken());

        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString(COMMANDURL);
        taskParams.setParams(msg);

        new GetDMReport(msg, reload).execute();
    }

    /**
     * Succeeds only when code is "0". The result string is then saved as the token through
     * setToken, so later requests carry it; malformed JSON returns false and the completion
     * handler sends 7001.
     */
    private boolean parseLoginData() {
        boolean status = false;
         /*
         responseMessage 格式 string

         {"result":"<token>","code":"0"}

         */
        try {
            JSONObject jsonObject = new JSONObject(this.getReqResult());//responseMessage
            String code = jsonObject.getString("code");
            if (code.equals("0")) {
                status = true;
                String result = jsonObject.getString("result");
                //set token
                result.trim();
                // Stores the token in preferences and in the cached field before 7002 is sent.
                this.setToken(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Clears planItems first, so a failed or non-"0" reply leaves the list empty. status is set
     * before the loop, so a JSONException partway through still returns true with the rows read so
     * far.
     */
    private Boolean parsePlanData() {
        Boolean status = false;
         /*responseMessage 格式
         *
         * { "result": [
         *   {
         *     "clinic_date": "2015-10-18",
         *     "owner_name": "回診\t主治醫師",
         *     "plan": "May Repeat cat Scan"
         *   },
         *   {
         *     "clinic_date": "2013-07-26",
         *     "owner_name": "回診\t主治醫師",
         *     "plan": "續藥三個月"
         *   }
         * ],
         * "code":"0"
         * }
         */
        this.getPlanItems().clear();
        try {
            JSONObject jsonObject = new JSONObject(this.getReqResult());//responseMessage
            String code = jsonObject.getString("code");
            if (code.equals("0")) {
                status = true;
                String result = jsonObject.getString("result");
                JSONArray jsonArray = new JSONArray(result);
                int count = jsonArray.length();
                for (int i = 0; i < jsonArray.length(); i++) {
                    PlanItem planItem = new PlanItem();
                    JSONObject object = jsonArray.getJSONObject(i);
                    planItem.setClinic_date(object.getString("clinic_date"));
                    planItem.setOwner_name(object.getString("owner_name"));
                    planItem.setPlan(object.getString("plan"));
                    this.getPlanItems().add(planItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Same pattern as parsePlanData: clear, check the code, then read id, date, cate and subject
     * for each entry. Any missing key throws, which is printed, and the status already set is
     * returned.
     */
    private Boolean parseArticleList() {
        Boolean staus = false;
         /*responseMessage 格式
         *
         * { "result": [
         *   {
         *     "id": "142814806463410",
         *     "date": "2015-10-18",
         *     "cate": "diet",
         *     "subject": "文章標題"
         *   },
         *   {
         *     "id": "142815938924971",
         *     "date": "2015-10-18",
         *     "cate": "express",
         *     "subject": "文章標題"
         *   }
         * ],
         * "code":"0"
         * }
         */
        this.getArticleListItems().clear();
        try {
            JSONObject jsonObject = new JSONObject(this.getReqResult());
            String code = jsonObject.getString("code");
            if (code.equals("0")) {
                staus = true;
                String result = jsonObject.getString("result");
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    ArticleListItem articleListItem = new ArticleListItem();
                    JSONObject object = jsonArray.getJSONObject(i);
                    articleListItem.setId(object.getString("id"));
                    articleListItem.setDate(object.getString("date"));
                    articleListItem.setCate(object.getString("cate"));
                    articleListItem.setSubject(object.getString("subject"));
                    this.getArticleListItems().add(articleListItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return staus;
    }

    /**
     * result is a single object, not an array, so the list ends with at most one item; it is empty
     * when the code is not "0".
     */
    private Boolean parseArticleLoad() {
        Boolean status = false;
         /*responseMessage 格式
         *
         * {
         * "result": {
         *   "id": "142814806463410",
         *   "date": "2015-10-18",
         *   "cate": "diet",
         *   "context": "內容"
         * },
         * "code":"0"
         * }
         */

        this.getArticleLoadItems().clear();
        try {
            JSONObject jsonObject = new JSONObject(this.getReqResult());
            String code = jsonObject.getString("code");
            if (code.equals("0")) {
                status = true;
                String result = jsonObject.getString("result");
                JSONObject object = new JSONObject(result);

                ArticleLoadItem articleLoadItem = new ArticleLoadItem();
                articleLoadItem.setId(object.getString("id"));
                articleLoadItem.setDate(object.getString("date"));
                articleLoadItem.setCate(object.getString("cate"));
                articleLoadItem.setContext(object.getString("context"));
                this.getArticleLoadItems().add(articleLoadItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Rebuilds labListDisplayItemsMap for every stored date. It first orders each date's results
     * by code number, then flattens them into display rows with a type-1 group header inserted
     * before the first row of each new thousands group.
     */
    private void sortLabListDisplayData() {
        for (String key : this.labListItemsMap.keySet()) {
            LabListItem item = this.labListItemsMap.get(key);
            if (item != null) {
                ArrayList<LabListRSItem> customArray = item.getRs();
                //modifi the LabListRSItems sort data
                Collections.sort(customArray, new Comparator<LabListRSItem>() {
                    public int compare(LabListRSItem one, LabListRSItem other) {
                        //Custom the Compare function
                        LabListRSCodeItem oneItem = CRMHelper.this.RSCodeMaps.get(one.getCode());
                        LabListRSCodeItem otherItem = CRMHelper.this.RSCodeMaps.get(other.getCode());
                        if(oneItem != null && otherItem != null) {
                            return oneItem.getCodeNubmer().compareTo(otherItem.getCodeNubmer());
                        }
                        return 0;
                    }
                });
            }
        }

        String[] keyOfLabListItemsMap = this.labListItemsMap.keySet().toArray(new String[this.labListItemsMap.size()]);
        Arrays.sort(keyOfLabListItemsMap, Collections.reverseOrder());
        for (int i = 0; i < keyOfLabListItemsMap.length; i++) {
            ArrayList<LabListRSItem> customArray = this.labListItemsMap.get(keyOfLabListItemsMap[i]).getRs();//customArray
            ArrayList<LabListDisplayRSItem> displayArray = new ArrayList<LabListDisplayRSItem>();
            // Starts empty so that the first result always gets a group header before it.
            String lastGroup = "";
            for (LabListRSItem lab : customArray) {
                LabListDisplayRSItem labDis = new LabListDisplayRSItem();
                LabListRSCodeItem oneRSCodeItem = this.getRSCodeMaps().get(lab.getCode());
                // Same thousands grouping as getLabAll, e.g. "1205" gives group "1000". It relies
                // on every stored result's code being in RSCodeMaps, which parseLabList guarantees
                // by filtering.
                String group = String.valueOf(((Integer.parseInt(oneRSCodeItem.getCodeNubmer())) / 1000) * 1000);
                labDis.setType(0);
                labDis.setTitle(this.getRSCodeMaps().get(lab.getCode()).getCodeDesc());
                labDis.setResultValue(lab.getValue());
                labDis.setShowRef(lab.isShowRef());
                labDis.setInRange(lab.isInRange());
                labDis.setRefValue(lab.getRangeString());
                displayArray.add(labDis);
                // On a group change, a type-1 header is inserted at the index indexOf reports for
                // the row just added, placing it ahead of that row. For codes 1205, 1300, 2010 the
                // rows become header 1000, 1205, 1300, header 2000, 2010.
                if (!lastGroup.equals(group)) {
                    int labDisArrIndex = displayArray.indexOf(labDis);
                    LabListDisplayRSItem multiDis = new LabListDisplayRSItem();
                    multiDis.setType(1);
                    // A group with no two-column entry in the code file gets a header with no
                    // title set; the missing group is only logged.
                    if (this.getRSCodeMaps().get(group) != null) {
                        multiDis.setTitle(this.getRSCodeMaps().get(group).getCodeDesc());
                    } else {
                        Log.d("not get ", group);
                    }
                    multiDis.setResultValue("");
                    displayArray.add(labDisArrIndex, multiDis);

                }
                lastGroup = group;
            }
            // Replaces any earlier display list for this date, so the rows always reflect the
            // latest sort.
            this.labListDisplayItemsMap.put(keyOfLabListItemsMap[i], displayArray);
        }
    }

    /**
     * Reads the code file line by line and splits each line on commas, without quoting support.
     * Two fields are taken as number and description, keyed by number (group headers); three
     * fields as number, code and description, keyed by code. An IOException is only printed,
     * leaving whatever was already loaded.
     */
    private void parseLabListRSCodeToMap() {
        try (BufferedReader br = new BufferedReader(new FileReader(new File(this.rsCodeFilePath)))) {
            String line;
            while ((line = br.readLine()) != null) {
                String[] values = line.split(",");
                LabListRSCodeItem labListRSCodeItem = new LabListRSCodeItem();
                // A description containing a comma gives more than three fields and matches
                // neither branch, so that line never enters RSCodeMaps even though it is still
                // appended to the list.
                if (values.length == 2) {
                    labListRSCodeItem.codeNubmer = values[0];
                    labListRSCodeItem.code = "";
                    labListRSCodeItem.codeDesc = values[1];
                    this.RSCodeMaps.put(labListRSCodeItem.codeNubmer, labListRSCodeItem);
                } else if (values.length == 3) {
                    labListRSCodeItem.codeNubmer = values[0];
                    labListRSCodeItem.code = values[1];
                    labListRSCodeItem.codeDesc = values[2];
                    this.RSCodeMaps.put(labListRSCodeItem.code, labListRSCodeItem);
                }
                this.labListRSCodeItems.add(labListRSCodeItem);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses one date's lab detail from reqResult, which is expected to carry clinic_date, result
     * and code; the tag-102 handler wraps the server reply in that shape. The code file is
     * reloaded first so that RSCodeMaps is current.
     */
    private boolean parseLabList() {

        this.parseLabListRSCodeToMap();

        Boolean status = false;
        this.getLabListItems().clear();
        try {
            JSONObject jsonObject = new JSONObject(this.getReqResult());
            String code = jsonObject.getString("code");
            if (code.equals("0")) {

                LabListItem labListItem = new LabListItem();
                // clinic_date is not part of the server detail reply; it comes from
                // currentChoiceLabDate in the tag-102 handler.
                labListItem.setClinic_date(jsonObject.getString("clinic_date"));
                ArrayList<LabListRSItem> customArray = new ArrayList<LabListRSItem>();

                String result = jsonObject.getString("result");
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    LabListRSItem rsItem = new LabListRSItem(jsonArray.getJSONObject(i));
                    // Only results whose code appears in RSCodeMaps are kept, which lets
                    // sortLabListDisplayData look up every kept code without a null check.
                    if (this.RSCodeMaps.get(rsItem.getCode()) != null) {
                        customArray.add(rsItem);
                    }
                }
                labListItem.setRs(customArray);
                // The entry is keyed by date, so parsing the same date again replaces its results,
                // while other dates stay in the map.
                this.labListItemsMap.put(labListItem.getClinic_date(), labListItem);
                //sort item
                this.sortLabListDisplayData();
                // Reached only when the code is "0" and every entry parsed; a JSONException
                // returns false directly.
                status = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return status;
    }

    /**
     * Flattens the thread list into one list: each message as type 0, its replies as type 1, then
     * a type-2 entry carrying the parent id. For message 30 with reply 40 this gives [0:30, 1:40,
     * 2:30].
     */
    private Boolean parseMsgList() {
        Boolean status = false;
         /*responseMessage 格式
         *
         * { "result": [
         *   {
         *     "id": 30,
         *     "date": "2015-11-03 10:24",
         *     "context": "醫生，我的血糖又飆了怎麼辦?",
         *     "ownerName": "病患",
         *     "replies":[
         *      {
         *       "id": 40,
         *       "date": "2015-11-04 10:24",
         *       "context": "測試回應",
         *       "ownerName": "病患",
         *       "replies":[]
         *      }
         *     ]
         *   },
         *   {
         *     "id": 29,
         *     "date": "2015-11-02 15:16",
         *     "context": "醫生，我的血壓怎麼了?",
         *     "ownerName": "病患",
         *     "replies":[]
         *   }
         * ],
         * "code":"0"
         * }
         */
        this.getMsgListItems().clear();
        try {
            JSONObject jsonObject = new JSONObject(this.getReqResult());
            String code = jsonObject.getString("code");
            if (code.equals("0")) {
                status = true;
                String result = jsonObject.getString("result");
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    MsgListItem msgListItem = new MsgListItem();
                    JSONObject object = jsonArray.getJSONObject(i);
                    msgListItem.setType(0);
                    msgListItem.setId(object.getLong("id"));
                    msgListItem.setDate(object.getString("date"));
                    msgListItem.setContext(object.getString("context"));
                    msgListItem.setOwnerName(object.getString("ownerName"));
                    // ownerTitle is read for every message and reply, so a reply without it
                    // throws; the catch keeps the items already added and the status already set.
                    msgListItem.setOwnerTitle(object.getString("ownerTitle"));
                    this.getMsgListItems().add(msgListItem);

                    //回應訊息陣列
                    if (!object.isNull("replies")) {
                        JSONArray replys = new JSONArray(object.getString("replies"));
                        for (int j = 0; j < replys.length(); j++) {
                            MsgListItem msgListReplyItem = new MsgListItem();
                            JSONObject objectReply = replys.getJSONObject(j);
                            msgListReplyItem.setType(1);
                            msgListReplyItem.setId(objectReply.getLong("id"));
                            msgListReplyItem.setDate(objectReply.getString("date"));
                            msgListReplyItem.setContext(objectReply.getString("context"));
                            msgListReplyItem.setOwnerName(objectReply.getString("ownerName"));
                            msgListReplyItem.setOwnerTitle(objectReply.getString("ownerTitle"));
                            this.getMsgListItems().add(msgListReplyItem);
                        }
                    }

                    // The type-2 entry only carries the parent id; it is added after every
                    // message, with or without replies.
                    MsgListItem replyMessage = new MsgListItem();
                    replyMessage.setType(2);
                    replyMessage.setId(msgListItem.getId());
                    this.getMsgListItems().add(replyMessage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Returns true only for code "0"; the message list is not changed here.
     */
    private Boolean parseMsgListDelete() {
        Boolean status = false;
        try {
            JSONObject jsonObject = new JSONObject(this.getReqResult());
            String code = jsonObject.getString("code");
            if (code.equals("0")) {
                status = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Like the delete parser, this only checks the code; the message list is refreshed only by a
     * later list request.
     */
    private Boolean parseMsgListInsert() {
        Boolean status = false;
        try {
            JSONObject jsonObject = new JSONObject(this.getReqResult());
            String code = jsonObject.getString("code");
            if (code.equals("0")) {
                status = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Appends to msgListItems without clearing it, using the same three-type flattening as
     * parseMsgList.
     */
    private Boolean parseLoadMoreMsgList() {
        Boolean status = false;
        try {
            JSONObject jsonObject = new JSONObject(this.getReqResult());
            String code = jsonObject.getString("code");
            if (code.equals("0")) {
                status = true;
                String result = jsonObject.getString("result");

                // Compares the raw result text with "[]". Only this exact text counts as the end
                // of the list; any other empty form goes through the parse branch and returns true
                // with nothing added.
                if (jsonObject.getString("result").equals("[]")) {
                    // no more pages: reset paging and report false
                    this.msgListIsLoadFinish = true;
                    this.msgListCurrentPage = 1;
                    // Returning false makes the completion handler send 7001 for an empty page,
                    // after the finish flag has been set and the page reset to 1.
                    status = false;
                } else {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MsgListItem msgListItem = new MsgListItem();
                        JSONObject object = jsonArray.getJSONObject(i);
                        msgListItem.setType(0);
                        msgListItem.setId(object.getLong("id"));
                        msgListItem.setDate(object.getString("date"));
                        msgListItem.setContext(object.getString("context"));
                        msgListItem.setOwnerName(object.getString("ownerName"));
                        msgListItem.setOwnerTitle(object.getString("ownerTitle"));
                        this.getMsgListItems().add(msgListItem);

                        //回應訊息陣列
                        if (!object.isNull("replies")) {
                            JSONArray replys = new JSONArray(object.getString("replies"));
                            for (int j = 0; j < replys.length(); j++) {
                                MsgListItem msgListReplyItem = new MsgListItem();
                                JSONObject objectReply = replys.getJSONObject(j);
                                msgListReplyItem.setType(1);
                                msgListReplyItem.setId(objectReply.getLong("id"));
                                msgListReplyItem.setDate(objectReply.getString("date"));
                                msgListReplyItem.setContext(objectReply.getString("context"));
                                msgListReplyItem.setOwnerName(objectReply.getString("ownerName"));
                                msgListReplyItem.setOwnerTitle(objectReply.getString("ownerTitle"));
                                this.getMsgListItems().add(msgListReplyItem);
                            }
                        }

                        MsgListItem replyMessage = new MsgListItem();
                        replyMessage.setType(2);
                        replyMessage.setId(msgListItem.getId());
                        this.getMsgListItems().add(replyMessage);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    private Boolean parseInsertOrUpdateBS() {
        Boolean status = false;
        try {
            JSONObject jsonObject = new JSONObject(this.getReqResult());
            String code = jsonObject.getString("code");
            if (code.equals("0")) {
                status = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Sorts newest first by reparsing the display dates, which parseBSList wrote in the
     * yyyy年MM月dd日 pattern. The same pattern is used here, so a format change must be made in both
     * places.
     */
    private void sortBSListDisplayData() {
        Collections.sort(this.dailyListBSItems, new Comparator<DailyListBSItem>() {
            @Override
            public int compare(DailyListBSItem first, DailyListBSItem next) {
                String firstDate = first.getMeasure_date();
                String nextDate = next.getMeasure_date();
                Date firstDateObj = DateTool.stringToDate(firstDate,"yyyy年MM月dd日");
                Date nextDateObj = DateTool.stringToDate(nextDate,"yyyy年MM月dd日");
                //降冪排列
                return nextDateObj.compareTo(firstDateObj);
            }
        });
    }

    /**
     * Rebuilds dailyListBSItems from reqResult. The sort runs only after every row parses, so a
     * JSONException leaves the rows read so far unsorted while status is already true.
     */
    private Boolean parseBSList() {
        Boolean status = false;
         /*responseMessage 格式
         *
         * { "result": [
         *   {
         *     "measure_date": "2015-11-04",
         *     "bs7": 9
         *   },
         *   {
         *     "measure_date": "2015-11-03",
         *     "bs8": 9
         *   }
         * ],
         * "code":"0"
         * }
         */
        this.getDailyListBSItems().clear();
        try {
            JSONObject jsonObject = new JSONObject(this.getReqResult());
            String code = jsonObject.getString("code");
            if (code.equals("0")) {
                status = true;
                String result = jsonObject.getString("result");
                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    DailyListBSItem dailyListBSItem = new DailyListBSItem();
                    JSONObject object = jsonArray.getJSONObject(i);
                    String getMeasueDateFromServer = object.getString("measure_date");
                    // The server date, e.g. 2015-11-04, is reformatted to 2015年11月04日 for display
                    // and sorting.
                    Date measure_data = DateTool.stringToDate(getMeasueDateFromServer, "yyyy-MM-dd"); //yyyy-MM-dd
                    dailyListBSItem.setMeasure_date(DateTool.dateToString(measure_data,"yyyy年MM月dd日"));
                    String values[] = new String[BSVALUE_COUNT];
                    String descValues[] = new String[BSVALUE_COUNT];
                    for (int j = 0; j < BSVALUE_COUNT; ++j) {
                        String key = String.format("bs%d", j+1);
                        // Absent or null keys leave the slot null, so a row holding only bs7 gives
                        // eight slots with index 6 set to "9" and the rest null.
                        if( ! object.isNull(key) ) {
                            // Values are read as ints, so the stored strings are integer text such
                            // as "9".
                            values[j] = String.valueOf(object.getInt(key));
                        }
                        key = String.format("bs%dDesc", j+1);
                        if( ! object.isNull(key) ) {
                            descValues[j] = object.getString(key);
                        }
                    }
                    dailyListBSItem.setBsValues(values);
                    dailyListBSItem.setBsDescValues(descValues);
                    this.getDailyListBSItems().add(dailyListBSItem);
                }
                //sort
                this.sortBSListDisplayData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    private Boolean parseDeleteBSListItem() {
        Boolean status = false;
         /*responseMessage 格式
         * {"code":"0"}
         */
        try {
            JSONObject jsonObject = new JSONObject(this.getReqResult());
            String code = jsonObject.getString("code");
            if (code.equals("0")) {
                status = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    private void sortBPListDisplayData() {
        Collections.sort(this.dailyListBPItems, new Comparator<DailyListBPItem>() {
            @Override
            public int compare(DailyListBPItem first, DailyListBPItem next) {
                String firstDate = first.getMeasure_date();
                String nextDate = next.getMeasure_date();
                Date firstDateObj = DateTool.stringToDate(firstDate, "yyyy年MM月dd日");
                Date nextDateObj = DateTool.stringToDate(nextDate, "yyyy年MM月dd日");
                //降冪排列
                return nextDateObj.compareTo(firstDateObj);
            }
        });
    }

    /**
     * Only checks for code "0"; the BP list is refreshed only by a later startToGetBPList.
     */
    private Boolean parseInsertOrUpdateBP() {
        Boolean status = false;
        try {
            JSONObject jsonObject = new JSONObject(this.getReqResult());
            String code = jsonObject.getString("code");
            if (code.equals("0")) {
                status = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Each server row becomes one display row, with group 1 (bp1H, bp1L, hb1) in the first array
     * and group 2 in the second. The rows are then sorted newest first by display date.
     */
    private Boolean parseBPList() {
        Boolean status = false;
         /*responseMessage 格式
         *
         * { "result": [
         *   {
         *     "measure_date": "2015-11-04",
         *     "bp1H": null,
         *     "bp1L": null,
         *     "hb1": null,
         *     "bp2H": 9,
         *     "bp2L": 9,
         *     "hb2": 9
         *   },
         *   {
         *     "measure_date": "2015-11-04",
         *     "bp1H": 9,
         *     "bp1L": 9,
         *     "hb1": 9,
         *     "bp2H": null,
         *     "bp2L": null,
         *     "hb2": null
         *   }
         * ],
         * "code":"0"
         * }
         */
        this.getDailyListBPItems().clear();
        try {
            JSONObject jsonObject = new JSONObject(this.getReqResult());
            String code = jsonObject.getString("code");
            if (code.equals("0")) {
                status = true;
                String result = jsonObject.getString("result");
                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    DailyListBPItem dailyListBPItem = new DailyListBPItem();
                    JSONObject object = jsonArray.getJSONObject(i);
                    String getMeasueDateFromServer = object.getString("measure_date");
                    Date measure_data = DateTool.stringToDate(getMeasueDateFromServer, "yyyy-MM-dd");
                    dailyListBPItem.setMeasure_date(DateTool.dateToString(measure_data,"yyyy年MM月dd日"));
                    String values[] = new String[BPVALUE_COUNT];
                    String afternoon_values[] = new String[BPVALUE_COUNT];
                    // Two passes, one per group; the j checks route the three readings of each
                    // pass into the matching array, in the order H, L, hb.
                    for (int j = 0; j < BPGROUP_COUNT; ++j) {
                        String keyH = String.format("bp%dH", j+1);
                        String keyL = String.format("bp%dL", j+1);
                        String keyHb = String.format("hb%d", j+1);
                        // group 0 is morning
                        if(j == 0) {
                            if( ! object.isNull(keyH) ) {
                                values[0] = String.valueOf(object.getInt(keyH));
                            }
                            if( ! object.isNull(keyL) ) {
                                values[1] = String.valueOf(object.getInt(keyL));
                            }
                            if( ! object.isNull(keyHb) ) {
                                values[2] = String.valueOf(object.getInt(keyHb));
                            }

                        }
                        // group 1 is afternoon
                        if(j == 1) {
                            if( ! object.isNull(keyH) ) {
                                afternoon_values[0] = String.valueOf(object.getInt(keyH));
                            }
                            if( ! object.isNull(keyL) ) {
                                afternoon_values[1] = String.valueOf(object.getInt(keyL));
                            }
                            if( ! object.isNull(keyHb) ) {
                                afternoon_values[2] = String.valueOf(object.getInt(keyHb));
                            }

                        }
                    }
                    dailyListBPItem.setBpValuesmoring(values);
                    dailyListBPItem.setBpValuesafternoon(afternoon_values);
                    this.getDailyListBPItems().add(dailyListBPItem);
                }
                //sort
                this.sortBPListDisplayData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    private Boolean parseDeleteBPListItem() {
        Boolean status = false;
         /*responseMessage 格式
         * {"code":"0"}
         */
        try {
            JSONObject jsonObject = new JSONObject(this.getReqResult());
            String code = jsonObject.getString("code");
            if (code.equals("0")) {
                status = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Only checks for code "0"; the BMI list is refreshed only by a later startToGetBMIList.
     */
    private Boolean parseInsertOrUpdateBMI() {
        Boolean status = false;
        try {
            JSONObject jsonObject = new JSONObject(this.getReqResult());
            String code = jsonObject.getString("code");
            if (code.equals("0")) {
                status = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    private void sortBMIListDisplayData() {
        Collections.sort(this.dailyListBMIItems, new Comparator<DailyListBMIItem>() {
            @Override
            public int compare(DailyListBMIItem first, DailyListBMIItem next) {
                String firstDate = first.getMeasure_date();
                String nextDate = next.getMeasure_date();
                Date firstDateObj = DateTool.stringToDate(firstDate, "yyyy年MM月dd日");
                Date nextDateObj = DateTool.stringToDate(nextDate, "yyyy年MM月dd日");
                //降冪排列
                return nextDateObj.compareTo(firstDateObj);
            }
        });
    }

    /**
     * Reads ht, bw and waist as doubles, so the stored text looks like "170.0". BMI is derived
     * only when both ht and bw are present, and the rows are then sorted newest first.
     */
    private Boolean parseBMIList() {
        Boolean status = false;
         /*responseMessage 格式
         *
         * { "result": [
         *   {
         *     "measure_date": "2015-11-04",
         *     "bw": 9,
         *     "waist": 9,
         *     "ht": 9
         *   },
         *   {
         *     "measure_date": "2015-11-05",
         *     "bw": 10,
         *     "waist": 8,
         *     "ht": 6
         *   }
         * ],
         * "code":"0"
         * }
         */
        this.getDailyListBMIItems().clear();
        try {
            JSONObject jsonObject = new JSONObject(this.getReqResult());
            String code = jsonObject.getString("code");
            if (code.equals("0")) {
                status = true;
                String result = jsonObject.getString("result");
                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    DailyListBMIItem dailyListBMIItem = new DailyListBMIItem();
                    JSONObject object = jsonArray.getJSONObject(i);
                    String getMeasueDateFromServer = object.getString("measure_date");
                    Date measure_data = DateTool.stringToDate(getMeasueDateFromServer, "yyyy-MM-dd");
                    dailyListBMIItem.setMeasure_date(DateTool.dateToString(measure_data,"yyyy年MM月dd日"));
                    if( ! object.isNull("ht") ) {
                        dailyListBMIItem.setHt(String.valueOf(object.getDouble("ht")));
                    }
                    if( ! object.isNull("bw") ) {
                        dailyListBMIItem.setBw(String.valueOf(object.getDouble("bw")));
                    }
                    // ht is in centimetres and is converted to metres. Example: ht 170, bw 65
                    // gives 65 / (1.7 * 1.7) = 22.49, then round(224.9) / 10 = 22.5.
                    if(!object.isNull("ht") && !object.isNull("bw")) {
                        double h = object.getDouble("ht");
                        h /= 100.0;
                        double bmi = object.getDouble("bw") / (h*h);
                        // Rounds to one decimal. Double division does not throw, so an ht of 0
                        // gives an infinite quotient that Math.round clamps to Long.MAX_VALUE.
                        double roundBmi = Math.round(bmi*10.0) / 10.0;
                        dailyListBMIItem.setBmi(String.valueOf(roundBmi));
                    }
                    if( ! object.isNull("waist") ) {
                        dailyListBMIItem.setWaist(String.valueOf(object.getDouble("waist")));
                    }
                    this.getDailyListBMIItems().add(dailyListBMIItem);
                }
                //sort
                this.sortBMIListDisplayData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    private Boolean parseDeleteBMIListItem() {
        Boolean status = false;
         /*responseMessage 格式
         * {"code":"0"}
         */
        try {
            JSONObject jsonObject = new JSONObject(this.getReqResult());
            String code = jsonObject.getString("code");
            if (code.equals("0")) {
                status = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Dispatches on the stored command type; an unrecognised type returns false, which the
     * completion handler reports as 7001.
     */
    private Boolean parseRequestData(String commandType) {
        if (commandType.equals(COMMDANDLOGIN)) {
            return this.parseLoginData();
        } else if (commandType.equals(COMMDANDPLAN)) {
            return this.parsePlanData();
        } else if (commandType.equals(COMMDANDARTICLELIST)) {
            return this.parseArticleList();
        } else if (commandType.equals(COMMDANDARTICLELOAD)) {
            return this.parseArticleLoad();
        } else if (commandType.equals(COMMDANDLABLIST)) {
            return this.parseLabList();
        } else if (commandType.equals(COMMDANDMSGLIST)) {
            return this.parseMsgList();
        } else if (commandType.equals(COMMDANDMSGDELETE)) {
            return this.parseMsgListDelete();
        } else if (commandType.equals(COMMDANDMSGINSERT)) {
            return this.parseMsgListInsert();
        } else if (commandType.equals(COMMDANDLOADMOREMSGLIST)) {
            return this.parseLoadMoreMsgList();
        } else if (commandType.equals(COMMDANDINSERTORUPDATEBS)) {
            return this.parseInsertOrUpdateBS();
        } else if (commandType.equals(COMMDANDGETBSLIST)) {
            return this.parseBSList();
        } else if (commandType.equals(COMMDANDDELETEBSLISTITEM)) {
            return this.parseDeleteBSListItem();
        } else if (commandType.equals(COMMDANDINSERTORUPDATEBP)) {
            return this.parseInsertOrUpdateBP();
        } else if (commandType.equals(COMMDANDGETBPLIST)) {
            return this.parseBPList();
        } else if (commandType.equals(COMMDANDDELETEBPLISTITEM)) {
            return this.parseDeleteBPListItem();
        } else if (commandType.equals(COMMDANDINSERTORUPDATEBMI)) {
            return this.parseInsertOrUpdateBMI();
        } else if (commandType.equals(COMMDANDGETBMILIST)) {
            return this.parseBMIList();
        } else if (commandType.equals(COMMDANDDELETEBMILISTITEM)) {
            return this.parseDeleteBMIListItem();
        } else {
            return false;
        }
    }

    /**
     * Runs one posted command. The background step stores the body in reqResult; completion
     * reports 7000 when no 200 reply was read, 7001 when parsing fails, and a command-specific
     * code from 7002 to 7020 otherwise.
     */
    private class RequestData extends AsyncTask<HashMap<String, String>, Void, Boolean> {
        @Override
        public void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(HashMap<String, String>... msg) {
            // Only the first map is used; each start method passes exactly one.
            HashMap<String, String> data = msg[0];
            Boolean status = false;
            //send post
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(COMMANDURL);
            taskParams.setParams(data);
            try {
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                // Any status other than 200 leaves reqResult holding the previous reply and
                // returns false, so nothing is parsed.
                if (taskReturn.getResponseCode() == 200) {
                    CRMHelper.this.setReqResult(taskReturn.getResponseMessage());
                    status = true;
                }

            } catch (Exception e) {
                // The exception is only logged; status stays false, which leads to code 7000.
                CRMHelper.this.nslog(e.getLocalizedMessage());
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            //取得 Server 回應並做出相對動作
            if (!result) {
                //連線失敗
                CRMHelper.this.parentFunction.getMessageFromSubClass(7000);
                return;
            }

            // Read at completion rather than captured at start, so it reflects whichever start
            // method set it last.
            String commandType = CRMHelper.this.getCurrentCommandType();
            // Parsing fills the shared lists before the code is sent, so the callback can read
            // them through the getters as soon as it is notified.
            if (CRMHelper.this.parseRequestData(commandType)) {
                if (commandType.equals(COMMDANDLOGIN)) {
                    CRMHelper.this.parentFunction.getMessageFromSubClass(7002);
                    return;
                } else if (commandType.equals(COMMDANDPLAN)) {
                    CRMHelper.this.parentFunction.getMessageFromSubClass(7003);
                    return;
                } else if (commandType.equals(COMMDANDARTICLELIST)) {
                    CRMHelper.this.parentFunction.getMessageFromSubClass(7004);
                    return;
                } else if (commandType.equals(COMMDANDARTICLELOAD)) {
                    CRMHelper.this.parentFunction.getMessageFromSubClass(7005);
                    return;
                } else if (commandType.equals(COMMDANDLABLIST)) {
                    CRMHelper.this.parentFunction.getMessageFromSubClass(7006);
                    return;
                } else if (commandType.equals(COMMDANDMSGLIST)) {
                    CRMHelper.this.parentFunction.getMessageFromSubClass(7007);
                    return;
                } else if (commandType.equals(COMMDANDMSGDELETE)) {
                    CRMHelper.this.parentFunction.getMessageFromSubClass(7009);
                    return;
                } else if (commandType.equals(COMMDANDMSGINSERT)) {
                    CRMHelper.this.parentFunction.getMessageFromSubClass(7010);
                    return;
                } else if (commandType.equals(COMMDANDLOADMOREMSGLIST)) {
                    CRMHelper.this.parentFunction.getMessageFromSubClass(7011);
                    return;
                } else if (commandType.equals(COMMDANDINSERTORUPDATEBS)) {
                    CRMHelper.this.parentFunction.getMessageFromSubClass(7012);
                    return;
                } else if (commandType.equals(COMMDANDGETBSLIST)) {
                    CRMHelper.this.parentFunction.getMessageFromSubClass(7013);
                    return;
                } else if (commandType.equals(COMMDANDDELETEBSLISTITEM)) {
                    CRMHelper.this.parentFunction.getMessageFromSubClass(7014);
                    return;
                } else if (commandType.equals(COMMDANDINSERTORUPDATEBP)) {
                    CRMHelper.this.parentFunction.getMessageFromSubClass(7015);
                    return;
                } else if (commandType.equals(COMMDANDGETBPLIST)) {
                    CRMHelper.this.parentFunction.getMessageFromSubClass(7016);
                    return;
                } else if (commandType.equals(COMMDANDDELETEBPLISTITEM)) {
                    CRMHelper.this.parentFunction.getMessageFromSubClass(7017);
                    return;
                } else if (commandType.equals(COMMDANDINSERTORUPDATEBMI)) {
                    CRMHelper.this.parentFunction.getMessageFromSubClass(7018);
                    return;
                } else if (commandType.equals(COMMDANDGETBMILIST)) {
                    CRMHelper.this.parentFunction.getMessageFromSubClass(7019);
                    return;
                } else if (commandType.equals(COMMDANDDELETEBMILISTITEM)) {
                    CRMHelper.this.parentFunction.getMessageFromSubClass(7020);
                    return;
                }
            } else {
                // Covers a non-"0" code, malformed JSON in parsers that return false on it, an
                // empty load-more page, and unknown command types.
                CRMHelper.this.parentFunction.getMessageFromSubClass(7001);
                return;
            }
        }
    }

    /**
     * Routes replies by tag. Tag 101 carries the date list and chains a tag-102 detail request for
     * the newest date; tag 102 carries one date's detail and ends with 7006. Other tags are
     * ignored.
     */
    protected HttpCallbackListener httpCallbackListener = new HttpCallbackListener() {
        @Override
        public void onFinish( final TaskReturn taskReturn ) {
            int tag = taskReturn.getTag();
            if (tag == 101) {
                try {
                    if (taskReturn.getResponseCode() == 200) {
                        ArrayList<String> dataList = new ArrayList<>();
                        String resultString = taskReturn.getResponseMessage();
                         /*responseMessage 格式
                         *
                         * { "result": [
                         *   {
                         *     "clinic_date": "2019-02-13",
                         *   },
                         *   {
                         *     "clinic_date": "2018-12-14",
                         *   }
                         * ],
                         * "code":"0"
                         * }
                         */
                        JSONObject jsonObject = new JSONObject(resultString);//responseMessage

                        if (jsonObject.getString("code").equals("0")) {
                            JSONArray result = new JSONArray(jsonObject.getString("result"));
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject object = result.getJSONObject(i);
                                String clinic_date = object.getString("clinic_date");
                                dataList.add(clinic_date);
                            }
                            // Newest date first; for yyyy-MM-dd strings, descending string order
                            // is date order.
                            Collections.sort(dataList, new Comparator<String>() {
                                @Override
                                public int compare(String s, String t1) {
                                    return t1.compareTo(s);
                                }
                            });

                            // The sorted dates are published before any code is sent, so
                            // getLabAllDateList already holds them when 7006 arrives.
                            CRMHelper.this.labAllDateList = dataList;
                            // With no dates the chain stops and 7006 is still sent;
                            // labListItemsMap keeps whatever it held before.
                            if (dataList.size() == 0) {
                                CRMHelper.this.parentFunction.getMessageFromSubClass(7006);
                            } else {
                                HashMap<String, String> msg = new HashMap<>();
                                msg.put("command", CommandLabDetail);
                                // The newest date becomes the current choice, and the tag-102
                                // handler labels its reply with this field.
                                CRMHelper.this.currentChoiceLabDate = dataList.get(0);
                                msg.put("clinicDate", CRMHelper.this.currentChoiceLabDate);
                                msg.put("did", CRMHelper.this.getDid());
                                msg.put("token", CRMHelper.this.getToken());
                                TaskParams taskParams = new TaskParams();
                                taskParams.setUrlString(COMMANDURL);
                                taskParams.setTag(102);
                                taskParams.setParams(msg);
                                NetworkHelper.sendPostRequest(taskParams, true, CRMHelper.this.httpCallbackListener);

                            }
                            return;
                        }
                        // Reached for a 200 reply whose code is not "0".
                        CRMHelper.this.parentFunction.getMessageFromSubClass(7001);
                        return;
                    }
                    CRMHelper.this.parentFunction.getMessageFromSubClass(7001);
                    return;
                } catch (Exception e) {
                    CRMHelper.this.nslog(e.getLocalizedMessage());
                    CRMHelper.this.parentFunction.getMessageFromSubClass(7001);
                    return;
                }
            } else if (tag == 102) {
                try {
                    if (taskReturn.getResponseCode() == 200) {
                        String resultString = taskReturn.getResponseMessage();
                         /*responseMessage 格式
                         *
                         * { "result": [
                         *   {
                         *     ...
                         *   },
                         *   {
                         *     ...
                         *   }
                         * ],
                         * "code":"0"
                         * }
                         */
                        JSONObject jsonObject = new JSONObject(resultString);
                        if (jsonObject.getString("code").equals("0")) {

                            // Rewraps the reply in the shape parseLabList reads: clinic_date from
                            // the current choice, the raw result text and code "0".
                            JSONObject jsonObjectForReq = new JSONObject();
                            jsonObjectForReq.put("clinic_date", CRMHelper.this.currentChoiceLabDate);
                            jsonObjectForReq.put("result", jsonObject.getString("result"));
                            jsonObjectForReq.put("code", "0");
                            CRMHelper.this.setReqResult(jsonObjectForReq.toString());
                            // The boolean result is not checked; 7006 is sent on the next line
                            // even if parsing returns false.
                            CRMHelper.this.parseLabList();
                            CRMHelper.this.parentFunction.getMessageFromSubClass(7006);
                            return;
                        }
                        CRMHelper.this.parentFunction.getMessageFromSubClass(7001);
                        return;
                    }
                    // A non-200 detail reply is reported as 7001, and nothing is parsed.
                    CRMHelper.this.parentFunction.getMessageFromSubClass(7001);
                } catch (Exception e) {
                    CRMHelper.this.nslog(e.getLocalizedMessage());
                    CRMHelper.this.parentFunction.getMessageFromSubClass(7001);
                    return;
                }
            }
        }

        @Override
        public void onError( final Exception e ) {
            // Do nothing
        }
    };

    /**
     * Builds the DM report table in the background: it clears the stored report, fetches the date
     * list, fetches filtered detail for dates not yet stored (or every date when reload is set),
     * stores the merged object, then lays out rows using dmReportSortInfoItemList. It ends with
     * 7022, or 7001 on failure.
     */
    private class GetDMReport extends AsyncTask<Void, Void, Void>{

        HashMap<String, String> para;
        boolean reload;

        /**
         * para is the labOrders request map built by startToGetDMReportWithReload; reload forces a
         * detail fetch for dates already present in the stored report.
         */
        GetDMReport(HashMap<String, String> para, boolean isReload){
            this.para = para;
            this.reload = isReload;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            //開始取得DMReportAll
            // 讀取DMReport中的資料存到filterKey
            // 從dmReportSortInfoItemList取出  filterkey itemkey ValueStored

            deleteDMReport();

            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(COMMANDURL);
            taskParams.setParams(para);

            try {
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                if(taskReturn.getResponseCode() == 200) {
                    String resultString = taskReturn.getResponseMessage();
                         /*responseMessage 格式
                         *
                         * { "result": [
                         *   {
                         *     "clinic_date": "2019-02-13",
                         *   },
                         *   {
                         *     "clinic_date": "2018-12-14",
                         *   }
                         * ],
                         * "code":"0"
                         * }
                         */
                    JSONObject jsonObject = new JSONObject(resultString);//responseMessage
                    // result is parsed before the code is checked, so a reply without a result
                    // field throws and ends in 7001 even if the code is non-zero.
                    JSONArray result = new JSONArray(jsonObject.getString("result"));
                    // A code other than "0" falls through to 7001, while a "0" code with no dates
                    // sends 7022 without setting dmReportReturnData.
                    if (jsonObject.getString("code").equals("0")) {
                        if(result.length() != 0) {

                            // A missing or unreadable stored report starts a new empty object, so
                            // every listed date is fetched.
                            JSONObject reportJson = readDMReport();
                            if(reportJson == null){
                                reportJson = new JSONObject();
                            }
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject object = result.getJSONObject(i);
                                String clinic_date = object.getString("clinic_date");
                                // A date whose detail fetch returns null is skipped and not
                                // stored, so it can be fetched again next time.
                                if(reportJson.isNull(clinic_date) || this.reload){
                                    JSONObject data = getDMReportDetail(clinic_date);
                                    if(data != null){
                                        reportJson.put(clinic_date, data);
                                    }
                                }
                            }

                            // The merged object, including dates that no longer appear in the
                            // server list, is saved before the table is built.
                            writeDMReport(reportJson);

                            // Row 0 is a header label followed by one title per sort item, so
                            // every row has 1 + the number of sort items cells.
                            JSONArray topInfoArray = new JSONArray();
                            JSONArray dataInfoJsonArray = new JSONArray();
                            JSONObject frontString = new JSONObject();
                            frontString.put("value", "項\t目");
                            frontString.put("color","0");
                            topInfoArray.put(frontString);
                            for (DMReportSortInfoItem item: CRMHelper.this.dmReportSortInfoItemList) {
                                JSONObject itemJson = new JSONObject();
                                itemJson.put("value", item.getTitle());
                                itemJson.put("color","0");
                                topInfoArray.put(itemJson);
                            }
                            dataInfoJsonArray.put(topInfoArray);


                            // Row 1 holds each sort item's target value under the treatment-target
                            // label, in the same column order as row 0.
                            JSONArray topTitleArray = new JSONArray();
                            JSONObject topTitleTarget = new JSONObject();
                            topTitleTarget.put("value", "治\t療\n目\t標");
                            topTitleTarget.put("color","0");
                            topTitleArray.put(topTitleTarget);
                            for (DMReportSortInfoItem item: CRMHelper.this.dmReportSortInfoItemList){
                                JSONObject itemJson = new JSONObject();
                                itemJson.put("value", item.getTargetValue());
                                itemJson.put("color","0");
                                topTitleArray.put(itemJson);
                            }
                            dataInfoJsonArray.put(topTitleArray);


                            // Clinic dates are copied from the stored object and sorted in
                            // descending string order, so the newest date becomes the first data
                            // row.
                            ArrayList<String> key = new ArrayList<>();
                            Iterator<String> iterator = reportJson.keys();
                            while(iterator.hasNext()){
                                key.add(iterator.next());
                            }
                            Collections.sort(key, new Comparator<String>(){
                                @Override
                                public int compare(String s, String t1) {
                                    return t1.compareTo(s);
                                }
                            });

                            for(String itemKey: key){
                                JSONObject perDataJson = reportJson.getJSONObject(itemKey);

                                // Dates whose filtered detail held no matching codes are skipped
                                // and produce no row.
                                if(!perDataJson.keys().hasNext()){
                                    continue;
                                }

                                JSONArray perReportDataArray = new JSONArray();
                                JSONObject clinicDate = new JSONObject();
                                clinicDate.put("value", itemKey);
                                clinicDate.put("color", "0");
                                perReportDataArray.put(clinicDate);
                                // One cell per sort item. It defaults to an empty value colored
                                // "1", which is kept when none of the item's filter keys has a
                                // value.
                                for(DMReportSortInfoItem item: CRMHelper.this.dmReportSortInfoItemList){
                                    JSONObject perItem = new JSONObject();
                                    perItem.put("value","");
                                    perItem.put("color","1");
                                    // Filter keys are tried in list order, and the first non-empty
                                    // value ends the search. For keys [A, B] with A absent and B =
                                    // "6.5", the cell shows 6.5.
                                    for(String filterItemKey: item.getFilterList()){
                                        String filterValue;
                                        if(!perDataJson.isNull(filterItemKey)) {
                                            filterValue = perDataJson.getString(filterItemKey);
                                        }else{
                                            filterValue = "";
                                        }

                                        if(!TextUtils.isEmpty(filterValue)){
                                            // This literal is shown with color "1" but does not
                                            // stop the search, so a later key with a real value
                                            // replaces it.
                                            if(filterValue.equals("無法計算")){
                                                perItem.put("value", filterValue);
                                                perItem.put("color", "1");
                                                continue;
                                            }
                                            perItem.put("value", filterValue);
                                            try{
                                                double dval = Double.parseDouble(filterValue);
                                                // The bounds come from the sort item as text. If the
                                                // value or either bound is not a number,
                                                // NumberFormatException colors the cell "2".
                                                double dge = Double.parseDouble(item.getGeValue());
                                                double dle = Double.parseDouble(item.getLeValue());
                                                // in range when dge <= dval <= dle
                                                if(Double.compare(dval, dge) != -1 && Double.compare(dval, dle) != 1){
                                                    // Example: ge "70", le "130" and value "145" fail
                                                    // the upper check and fall to color "2"; a value of
                                                    // "100" gets "1".
                                                    perItem.put("color","1");
                                                }else{
                                                    perItem.put("color","2");
                                                }
                                            }catch (NumberFormatException e){
                                                perItem.put("color","2");
                                            }
                                            break;
                                        }
                                    }
                                    perReportDataArray.put(perItem);
                                }
                                dataInfoJsonArray.put(perReportDataArray);
                            }
                            // Published before 7022 is sent, so the receiver can read it through
                            // getDmReportReturnData.
                            CRMHelper.this.dmReportReturnData = dataInfoJsonArray.toString();
                            CRMHelper.this.parentFunction.getMessageFromSubClass(7022);
                            return null;
                        }
                        CRMHelper.this.parentFunction.getMessageFromSubClass(7022);
                        return null;
                    }
                }
                // Reached for a non-200 reply or a non-"0" code.
                CRMHelper.this.parentFunction.getMessageFromSubClass(7001);
            } catch (Exception e) {
                CRMHelper.this.parentFunction.getMessageFromSubClass(7001);
            }
            return null;
        }
    }

    /**
     * Fetches one date's lab detail and keeps only codes named in some sort item's filter list, as
     * {code: value}. It returns null for a non-200 reply, a non-"0" code, an empty result or any
     * exception, and the caller then leaves that date unstored.
     */
    private JSONObject getDMReportDetail(String getClinicDate){
        HashMap<String, String> msg = new HashMap<String, String>();
        msg.put("command", CommandLabDetail);
        msg.put("clinicDate", getClinicDate);
        msg.put("did", this.getDid());
        msg.put("token", this.getToken());
        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString(COMMANDURL);
        taskParams.setParams(msg);

        try{
            TaskReturn taskReturn2 = NetworkHelper.post(taskParams);
            if(taskReturn2.getResponseCode() == 200) {

                String resultString = taskReturn2.getResponseMessage();
                JSONObject jsonObject = new JSONObject(resultString);//responseMessage
                JSONArray result = new JSONArray(jsonObject.getString("result"));
                // As in GetDMReport, result is parsed before the code check, so a reply without
                // result throws and returns null through the catch.
                if (jsonObject.getString("code").equals("0")) {
                    if(result.length() == 0){
                        return null;
                    }
                    // The union of all filter keys. A code that appears in several items' lists is
                    // stored once and shared by them.
                    Set<String> filterKeySet = new HashSet<>();
                    for (DMReportSortInfoItem item: this.dmReportSortInfoItemList) {
                        filterKeySet.addAll(item.getFilterList());
                    }
                    JSONObject data = new JSONObject();
                    for (int j = 0; j < result.length(); j++) {
                        JSONObject detail = result.getJSONObject(j);

                            // A null or absent code or value becomes "", so an entry without a
                            // code is stored only if "" is itself a filter key.
                            String code = detail.isNull("code")?"":detail.getString("code");
                            String value = detail.isNull("value")?"":detail.getString("value");

                        // If the same code appears twice in the result, the later value replaces
                        // the earlier one.
                        if (filterKeySet.contains(code)) {
                            data.put(code, value);
                        }
                    }
                    return data;
                }
            }
        }catch (Exception e){

        }
        return null;
    }

    /**
     * Reads the stored report through the application-wide Context from ApplicationShare rather
     * than this helper's Context. It returns null when nothing is stored, when decoding gives
     * empty text, or when the text is not valid JSON.
     */
    private JSONObject readDMReport(){
        SharedPreferences sharedPreferences = ApplicationShare.getAppContext()
                .getSharedPreferences(DMReportPreferencesFileName, 0);
        String getData = sharedPreferences.getString(DMReportPreferencesKeyName, "");
        if(TextUtils.isEmpty(getData)){
            return null;
        }
        // Decodes URL-safe Base64 and builds the String with the platform default charset; invalid
        // Base64 throws IllegalArgumentException, which this method does not catch.
        getData = new String(Base64.decode(getData, Base64.URL_SAFE));
        if(TextUtils.isEmpty(getData)){
            return null;
        }
        try {
            return new JSONObject(getData);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the report as URL-safe Base64 of its UTF-8 JSON text, which is the format
     * readDMReport decodes.
     */
    private void writeDMReport(JSONObject input){
        SharedPreferences sharedPreferences = ApplicationShare.getAppContext()
                .getSharedPreferences(DMReportPreferencesFileName, 0);
        String str = input.toString();
        // The Base64 text is built from the encoded bytes, and the save below is skipped if that
        // text is empty.
        str = new String(Base64.encode(str.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE));
        if(!TextUtils.isEmpty(str)) {
            sharedPreferences.edit().putString(DMReportPreferencesKeyName, str).apply();
        }
    }

    /**
     * Removes only the DM report key and leaves other preferences untouched; GetDMReport calls it
     * before reading the stored report.
     */
    private void deleteDMReport(){
        SharedPreferences sharedPreferences = ApplicationShare.getAppContext()
                .getSharedPreferences(DMReportPreferencesFileName, 0);
        sharedPreferences.edit().remove(DMReportPreferencesKeyName).apply();
    }

    /**
     * Logs only non-null messages, tagged with this class's simple name; exception messages can be
     * null, and those are dropped here.
     */
    public void nslog(String msg) {
        if( msg != null ) {
            Log.d(getClass().getSimpleName(), msg);
        }
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Newest-first clinic dates stored by the tag-101 handler; empty until that handler has run
     * with a non-empty reply.
     */
    public ArrayList<String> getLabAllDateList() {
        return labAllDateList;
    }

    public ArrayList<PlanItem> getPlanItems() {
        return planItems;
    }

    public void setPlanItems(ArrayList<PlanItem> planItems) {
        this.planItems = planItems;
    }

    public ArrayList<ArticleListItem> getArticleListItems() {
        return articleListItems;
    }

    public void setArticleListItems(ArrayList<ArticleListItem> articleListItems) {
        this.articleListItems = articleListItems;
    }

    public ArrayList<ArticleLoadItem> getArticleLoadItems() {
        return articleLoadItems;
    }

    public void setArticleLoadItems(ArrayList<ArticleLoadItem> articleLoadItems) {
        this.articleLoadItems = articleLoadItems;
    }

    public ArrayList<LabListItem> getLabListItems() {
        return labListItems;
    }

    public void setLabListItems(ArrayList<LabListItem> labListItems) {
        this.labListItems = labListItems;
    }

    /**
     * Filled only when a lab detail is parsed or through the setter; getLabAll reads it as it
     * stands.
     */
    public HashMap<String, LabListRSCodeItem> getRSCodeMaps() {
        return RSCodeMaps;
    }

    public void setRSCodeMaps(HashMap<String, LabListRSCodeItem> RSCodeMaps) {
        this.RSCodeMaps = RSCodeMaps;
    }

    public ArrayList<LabListDisplayRSItem> getLabListDisplayRSItems() {
        return labListDisplayRSItems;
    }

    public void setLabListDisplayRSItems(ArrayList<LabListDisplayRSItem> labListDisplayRSItems) {
        this.labListDisplayRSItems = labListDisplayRSItems;
    }

    public HashMap<String, LabListItem> getLabListItemsMap() {
        return labListItemsMap;
    }

    public void setLabListItemsMap(HashMap<String, LabListItem> labListItemsMap) {
        this.labListItemsMap = labListItemsMap;
    }

    /**
     * Keyed by clinic date string; each list mixes type-0 result rows and type-1 group headers in
     * display order.
     */
    public HashMap<String, ArrayList<LabListDisplayRSItem>> getLabListDisplayItemsMap() {
        return labListDisplayItemsMap;
    }

    public String getRsCodeFilePath() {
        return rsCodeFilePath;
    }

    public void setRsCodeFilePath(String rsCodeFilePath) {
        this.rsCodeFilePath = rsCodeFilePath;
    }

    /**
     * Null until getLabAll has completed once; after that it keeps its last value even when a
     * later build fails.
     */
    public String getLabReportReturnData() {
        return labReportReturnData;
    }

    public void setLabReportReturnData(String labReportReturnData) {
        this.labReportReturnData = labReportReturnData;
    }

    public ArrayList<MsgListItem> getMsgListItems() {
        return msgListItems;
    }

    /**
     * true once a load-more reply returned "[]"; the caller can use it to stop asking for more
     * pages.
     */
    public Boolean getMsgListIsLoadFinish() {
        return msgListIsLoadFinish;
    }

    public void setMsgListIsLoadFinish(Boolean msgListIsLoadFinish) {
        this.msgListIsLoadFinish = msgListIsLoadFinish;
    }

    public void setMsgListItems(ArrayList<MsgListItem> msgListItems) {
        this.msgListItems = msgListItems;
    }

    public ArrayList<DailyListBSItem> getDailyListBSItems() {
        return dailyListBSItems;
    }

    public void setDailyListBSItems(ArrayList<DailyListBSItem> dailyListBSItems) {
        this.dailyListBSItems = dailyListBSItems;
    }

    public ArrayList<DailyListBPItem> getDailyListBPItems() {
        return dailyListBPItems;
    }

    public void setDailyListBPItems(ArrayList<DailyListBPItem> dailyListBPItems) {
        this.dailyListBPItems = dailyListBPItems;
    }

    public ArrayList<DailyListBMIItem> getDailyListBMIItems() {
        return dailyListBMIItems;
    }

    public void setDailyListBMIItems(ArrayList<DailyListBMIItem> dailyListBMIItems) {
        this.dailyListBMIItems = dailyListBMIItems;
    }

    /**
     * Raw body of the last successful reply, or the wrapped lab detail from the tag-102 handler;
     * every parse method reads it.
     */
    public String getReqResult() {
        return reqResult;
    }

    public void setReqResult(String reqResult) {
        this.reqResult = reqResult;
    }

    public String getCurrentCommandType() {
        return currentCommandType;
    }

    /**
     * Each start method sets this before execute; RequestData's completion reads it to choose the
     * parser and result code.
     */
    public void setCurrentCommandType(String currentCommandType) {
        this.currentCommandType = currentCommandType;
    }

    public ArrayList<DMReportSortInfoItem> getDmReportSortInfoItemList() {
        return dmReportSortInfoItemList;
    }

    /**
     * Must be set before startToGetDMReportWithReload, because both the detail filter and every
     * report row iterate this list.
     */
    public void setDmReportSortInfoItemList(ArrayList<DMReportSortInfoItem> dmReportSortInfoItemList) {
        this.dmReportSortInfoItemList = dmReportSortInfoItemList;
    }

    /**
     * Null until a DM report with at least one date has been built; later runs with no dates leave
     * it unchanged.
     */
    public String getDmReportReturnData() {
        return dmReportReturnData;
    }

    public void setDmReportReturnData(String dmReportReturnData) {
        this.dmReportReturnData = dmReportReturnData;
    }
}

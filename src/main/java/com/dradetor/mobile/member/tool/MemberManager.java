package com.dradetor.mobile.member.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dradetor.mobile.library.common.ZipUtils;
import com.dradetor.mobile.library.data.PushNewsItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.member.Member;
import com.dradetor.mobile.member.MemberItem;
import com.dradetor.mobile.task.AsyncTask;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The member module's entry point. It keeps the login that the member server accepted (saved in
 * the "member" preferences, so it outlasts the app), whether it was verified in this run, the
 * member's unread push news count, and the callbacks of the pages that follow the member state.
 */
public class MemberManager {
    private static final String PREFS = "member";
    private static final String LOGIN = "login";
    public static final String NETWORK_ERROR = "網路連線失敗，請稍後再試。";

    private static MemberManager instance;

    private MemberConfigItem configItem;
    private final List<MemberManagerCallback> callbackList = new ArrayList<>();
    private MemberItem memberItem;
    private boolean memberVerification = false;
    private int pushNewsCount = 0;
    private String memoString;

    /**
     * Each page overrides only the events it needs.
     */
    public static abstract class MemberManagerCallback {
        public void verificationSuccess() {
        }

        public void verificationFail() {
        }

        public void logoutSuccess() {
        }

        public void updatePushCountSuccess() {
        }

        public void pushNewsItemClick(PushNewsItem pushNewsItem) {
        }
    }

    /**
     * Answer of one member request. isValid is the server's verdict (0 accepted) or -1 when the
     * server could not be reached; desc is the message to show.
     */
    public interface RequestCallback {
        void completion(int isValid, String desc, JSONObject datas);
    }

    public static synchronized MemberManager getInstance() {
        if (instance == null) {
            instance = new MemberManager();
        }
        return instance;
    }

    public void setup(MemberConfigItem configItem) {
        this.configItem = configItem;
    }

    public MemberConfigItem getConfigItem() {
        return configItem;
    }

    public void addCallback(MemberManagerCallback callback) {
        if (!callbackList.contains(callback)) {
            callbackList.add(callback);
        }
    }

    public void removeCallback(MemberManagerCallback callback) {
        callbackList.remove(callback);
    }

    /**
     * A login is saved on this device; it may not be verified yet.
     */
    public boolean isLogin() {
        return loadLogin() != null;
    }

    public boolean isMemberVerification() {
        return memberVerification;
    }

    public MemberItem getMemberItem() {
        return memberItem;
    }

    public int getPushNewsCount() {
        return pushNewsCount;
    }

    public String getMemoString() {
        return memoString;
    }

    public void setMemoString(String memoString) {
        this.memoString = memoString;
    }

    /**
     * Opens the member pages: the profile for a verified member, else the login page.
     */
    public void start() {
        Context context = configItem.getContext();
        Intent intent = new Intent(context, Member.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Checks the saved login with the member server, then asks for the unread push news count. A
     * login the server refuses is dropped; an unreachable server leaves it saved but unverified.
     */
    public void verification() {
        final MemberItem loginItem = loadLogin();
        if (loginItem == null) {
            memberVerification = false;
            for (MemberManagerCallback callback : callbacks()) callback.verificationFail();
            return;
        }
        Map<String, String> data = credentials(loginItem);
        data.put("token", configItem.getToken());
        request("fm_memberVerification", data, new RequestCallback() {
            @Override
            public void completion(int isValid, String desc, JSONObject datas) {
                if (isValid != 0) {
                    if (isValid > 0) {
                        clearLogin();
                    }
                    memberVerification = false;
                    memberItem = null;
                    for (MemberManagerCallback callback : callbacks()) callback.verificationFail();
                    return;
                }
                MemberItem current = loadLogin();
                if (current == null || !credentials(current).equals(credentials(loginItem))) {
                    return;
                }
                loginItem.setName(datas.optString("name"));
                loginItem.setLogin(true);
                saveLogin(loginItem);
                memberItem = loginItem;
                memberVerification = true;
                for (MemberManagerCallback callback : callbacks()) callback.verificationSuccess();

                request("fm_memberPushNewsCount", credentials(loginItem), new RequestCallback() {
                    @Override
                    public void completion(int isValid, String desc, JSONObject datas) {
                        if (isValid == 0) {
                            pushNewsCount = datas.optInt("count");
                            for (MemberManagerCallback callback : callbacks()) callback.updatePushCountSuccess();
                        }
                    }
                });
            }
        });
    }

    /**
     * Keeps a login (or profile update) the member server has just accepted; it counts as verified,
     * and a member who was not verified before is reported as such to the pages waiting for it
     * (CheckLoginStatus with the login lock, the menus' member button).
     */
    public void loginSuccess(MemberItem item) {
        boolean wasVerified = memberVerification;
        memberItem = new MemberItem(item);
        memberVerification = true;
        saveLogin(memberItem);
        if (!wasVerified) {
            for (MemberManagerCallback callback : callbacks()) callback.verificationSuccess();
        }
    }

    public void logout() {
        clearLogin();
        memberItem = null;
        memberVerification = false;
        pushNewsCount = 0;
        for (MemberManagerCallback callback : callbacks()) callback.logoutSuccess();
    }

    /**
     * The member has read the push news list, which the server then counts as read.
     */
    public void pushNewsRead() {
        pushNewsCount = 0;
        for (MemberManagerCallback callback : callbacks()) callback.updatePushCountSuccess();
    }

    public void pushNewsItemClick(PushNewsItem pushNewsItem) {
        for (MemberManagerCallback callback : callbacks()) callback.pushNewsItemClick(pushNewsItem);
    }

    /**
     * The fields the member server identifies a member by.
     */
    public static Map<String, String> credentials(MemberItem item) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("idNo", item.getIdNo());
        data.put("birthday", item.getBirthday());
        data.put("pwd", item.getPwd());
        return data;
    }

    /**
     * Sends one request to the member server in the FHC envelope {type, key, data}; the answer
     * comes directly, as the last line, {code, type, desc, data: {isValid, desc, datas}}. The
     * callback runs on the main thread.
     */
    public void request(final String type, final Map<String, String> data, final RequestCallback requestCallback) {
        new AsyncTask<Void, Void, Void>() {
            int isValid = -1;
            String desc = NETWORK_ERROR;
            JSONObject datas;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    JSONObject sendTemp = new JSONObject();
                    sendTemp.put("type", type);
                    sendTemp.put("key", System.currentTimeMillis() / 1000L);
                    sendTemp.put("data", new JSONObject(data));
                    String getResponseString = NetworkHelper.postFHC(configItem.getFhcUrl(), configItem.getFhcId(),
                            ZipUtils.gxzip(sendTemp.toString()));
                    String[] responseList = getResponseString.split("\n");
                    JSONObject returnItem = new JSONObject(ZipUtils.gxunzip(responseList[responseList.length - 1]));
                    if (returnItem.getInt("code") == 0) {
                        JSONObject jsonObject = returnItem.getJSONObject("data");
                        desc = jsonObject.getString("desc");
                        datas = jsonObject.optJSONObject("datas");
                        isValid = jsonObject.getInt("isValid");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                requestCallback.completion(isValid, desc, datas);
            }
        }.execute();
    }

    private List<MemberManagerCallback> callbacks() {
        return new ArrayList<>(callbackList);
    }

    private MemberItem loadLogin() {
        if (configItem == null) {
            return null;
        }
        String json = configItem.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(LOGIN, null);
        return json == null ? null : new Gson().fromJson(json, MemberItem.class);
    }

    private void saveLogin(MemberItem item) {
        configItem.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(LOGIN, new Gson().toJson(item)).apply();
    }

    private void clearLogin() {
        configItem.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(LOGIN).apply();
    }
}

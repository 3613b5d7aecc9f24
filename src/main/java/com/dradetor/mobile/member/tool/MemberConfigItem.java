/*
 * Holds the member module's settings as plain mutable fields with getters and setters. Nothing is
 * validated, and unset fields stay null, 0 or false.
 */
package com.dradetor.mobile.member.tool;

import android.content.Context;

/**
 * Settings of the member module: the app context for theme resources, the push token, the member
 * server (fhcUrl, fhcId), the theme index and the login page's memo.
 */
public class MemberConfigItem {
    /**
     * MemberManager reads preferences through it and starts the member pages with it, adding
     * FLAG_ACTIVITY_NEW_TASK when it is not an Activity.
     */
    private Context context;
    /**
     * MemberManager sends it as "token" with the verification request only.
     */
    private String token;
    /**
     * Together with fhcUrl it addresses every MemberManager.request, so both must be set before
     * any request.
     */
    private String fhcId;
    private String fhcUrl;
    private int themeIndex;
    private boolean hiddenRetBtn;
    private String loginPageMemo;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFhcId() {
        return fhcId;
    }

    public void setFhcId(String fhcId) {
        this.fhcId = fhcId;
    }

    public String getFhcUrl() {
        return fhcUrl;
    }

    public void setFhcUrl(String fhcUrl) {
        this.fhcUrl = fhcUrl;
    }

    public int getThemeIndex() {
        return themeIndex;
    }

    public void setThemeIndex(int themeIndex) {
        this.themeIndex = themeIndex;
    }

    public boolean isHiddenRetBtn() {
        return hiddenRetBtn;
    }

    public void setHiddenRetBtn(boolean hiddenRetBtn) {
        this.hiddenRetBtn = hiddenRetBtn;
    }

    public String getLoginPageMemo() {
        return loginPageMemo;
    }

    public void setLoginPageMemo(String loginPageMemo) {
        this.loginPageMemo = loginPageMemo;
    }
}

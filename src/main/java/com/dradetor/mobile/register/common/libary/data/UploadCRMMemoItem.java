package com.dradetor.mobile.register.common.libary.data;

import com.google.gson.Gson;

/**
 * The health-management (CRM) login kept in the member's memo. toUploadString gives JSON, and the
 * String constructor reads it back; a null or empty memo gives an empty item.
 */
public class UploadCRMMemoItem {
    private String uid;
    private String did;
    private String pwd;
    private String token;
    private boolean login;

    public UploadCRMMemoItem() {

    }

    public UploadCRMMemoItem(String uploadString) {
        if (uploadString != null && uploadString.length() > 0) {
            UploadCRMMemoItem item = new Gson().fromJson(uploadString, UploadCRMMemoItem.class);
            uid = item.uid;
            did = item.did;
            pwd = item.pwd;
            token = item.token;
            login = item.login;
        }
    }

    public String toUploadString() {
        return new Gson().toJson(this);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }
}

package com.dradetor.mobile.member;

/**
 * A member's data. idNo and pwd are kept in upper case; birthday is the ROC date "yyyMMdd" (7
 * digits) and birthdayCH its display text. login is set once the member server accepted the login.
 * Every String starts as "" rather than null.
 */
public class MemberItem {
    private String idNo;
    private String birthday;
    private String birthdayCH;
    private String pwd;
    private String name;
    private boolean rememberPwd;
    private boolean login;

    public MemberItem() {
        this.idNo = "";
        this.birthday = "";
        this.birthdayCH = "";
        this.pwd = "";
        this.name = "";
    }

    public MemberItem(MemberItem item) {
        this.idNo = item.idNo;
        this.birthday = item.birthday;
        this.birthdayCH = item.birthdayCH;
        this.pwd = item.pwd;
        this.name = item.name;
        this.rememberPwd = item.rememberPwd;
        this.login = item.login;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthdayCH() {
        return birthdayCH;
    }

    public void setBirthdayCH(String birthdayCH) {
        this.birthdayCH = birthdayCH;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRememberPwd() {
        return rememberPwd;
    }

    public void setRememberPwd(boolean rememberPwd) {
        this.rememberPwd = rememberPwd;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }
}

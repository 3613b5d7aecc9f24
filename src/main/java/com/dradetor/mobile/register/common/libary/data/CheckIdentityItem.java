package com.dradetor.mobile.register.common.libary.data;

/**
 * A patient record from CheckIdentityByIdNo. Field names must stay as they are, because Gson
 * matches them to the server's JSON keys. BIRTH_DATE is Gregorian yyyyMMdd.
 */
public class CheckIdentityItem {
    private String ID_NO;
    private String BIRTH_DATE;
    private String CHART_NO;

    public String getID_NO() {
        return ID_NO;
    }

    public String getBIRTH_DATE() {
        return BIRTH_DATE;
    }

    public String getCHART_NO() {
        return CHART_NO;
    }
}

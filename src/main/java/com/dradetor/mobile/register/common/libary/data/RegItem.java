/*
 * Carries one appointment record as plain string fields with a getter and setter each, and builds
 * a confirmation sentence from three of them. RegList fills instances with Gson, which by default
 * matches JSON keys to these field names by reflection, so the upper-case names also act as the
 * wire format.
 */
package com.dradetor.mobile.register.common.libary.data;

public class RegItem {
    /**
     * Each field name must equal its JSON key exactly, case included. No serialized-name mapping
     * is declared, so renaming a field leaves that value null after Gson parsing.
     */
    private String CHART_NO;
    private String ID_NO;
    private String PT_NAME;
    private String SEX;
    private String CLINIC_DATE;
    private String CLINIC_APN;
    private String CLINIC_NO;
    private String REG_STATUS;
    private String DIV_NO;
    private String DOCTOR_NO;
    private String DIV_SHORT_NAME;
    private String DOCTOR_NAME;
    private String CLINIC_NAME;
    private String REG_SYMPTOM_DESC;
    private String VIEW_NO;
    private String VIEW_TIME;
    private String WEEK;

    public String message(){
        // Returns a Chinese sentence saying the outpatient booking with DIV_SHORT_NAME and
        // DOCTOR_NAME is done, with VIEW_NO as the booking number. The two names are joined with
        // no separator. String.format prints an unset field as the text null, so DIV_SHORT_NAME
        // "Eye", DOCTOR_NAME null and VIEW_NO "12" give "...Eyenull...12".
        return String.format("您已經完成%s%s的門診預約，預約號碼為%s",DIV_SHORT_NAME,DOCTOR_NAME,VIEW_NO);
    }

    public String getCHART_NO() {
        return CHART_NO;
    }

    public void setCHART_NO(String CHART_NO) {
        this.CHART_NO = CHART_NO;
    }

    public String getID_NO() {
        return ID_NO;
    }

    public void setID_NO(String ID_NO) {
        this.ID_NO = ID_NO;
    }

    public String getPT_NAME() {
        return PT_NAME;
    }

    public void setPT_NAME(String PT_NAME) {
        this.PT_NAME = PT_NAME;
    }

    public String getSEX() {
        return SEX;
    }

    public void setSEX(String SEX) {
        this.SEX = SEX;
    }

    public String getCLINIC_DATE() {
        return CLINIC_DATE;
    }

    public void setCLINIC_DATE(String CLINIC_DATE) {
        this.CLINIC_DATE = CLINIC_DATE;
    }

    public String getCLINIC_APN() {
        return CLINIC_APN;
    }

    public void setCLINIC_APN(String CLINIC_APN) {
        this.CLINIC_APN = CLINIC_APN;
    }

    public String getCLINIC_NO() {
        return CLINIC_NO;
    }

    public void setCLINIC_NO(String CLINIC_NO) {
        this.CLINIC_NO = CLINIC_NO;
    }

    public String getREG_STATUS() {
        return REG_STATUS;
    }

    public void setREG_STATUS(String REG_STATUS) {
        this.REG_STATUS = REG_STATUS;
    }

    public String getDIV_NO() {
        return DIV_NO;
    }

    public void setDIV_NO(String DIV_NO) {
        this.DIV_NO = DIV_NO;
    }

    public String getDOCTOR_NO() {
        return DOCTOR_NO;
    }

    public void setDOCTOR_NO(String DOCTOR_NO) {
        this.DOCTOR_NO = DOCTOR_NO;
    }

    public String getDIV_SHORT_NAME() {
        return DIV_SHORT_NAME;
    }

    public void setDIV_SHORT_NAME(String DIV_SHORT_NAME) {
        this.DIV_SHORT_NAME = DIV_SHORT_NAME;
    }

    public String getDOCTOR_NAME() {
        return DOCTOR_NAME;
    }

    public void setDOCTOR_NAME(String DOCTOR_NAME) {
        this.DOCTOR_NAME = DOCTOR_NAME;
    }

    public String getCLINIC_NAME() {
        return CLINIC_NAME;
    }

    public void setCLINIC_NAME(String CLINIC_NAME) {
        this.CLINIC_NAME = CLINIC_NAME;
    }

    public String getVIEW_NO() {
        return VIEW_NO;
    }

    public void setVIEW_NO(String VIEW_NO) {
        this.VIEW_NO = VIEW_NO;
    }

    public String getVIEW_TIME() {
        return VIEW_TIME;
    }

    public void setVIEW_TIME(String VIEW_TIME) {
        this.VIEW_TIME = VIEW_TIME;
    }

    public String getWEEK() {
        return WEEK;
    }

    public void setWEEK(String WEEK) {
        this.WEEK = WEEK;
    }

    public String getREG_SYMPTOM_DESC() {
        return REG_SYMPTOM_DESC;
    }

    public void setREG_SYMPTOM_DESC(String REG_SYMPTOM_DESC) {
        this.REG_SYMPTOM_DESC = REG_SYMPTOM_DESC;
    }
}

/*
 * Carries the four values of a push registration (unit, ID number, birthday and prescription
 * number) and can convert the birthday from a Minguo-year date to a Gregorian "yyyyMMdd" string.
 */
package com.dradetor.mobile.register.common.libary.data;

import java.util.Locale;

public class RFPushItem {
    private String unit;
    private String idNo;
    private String birthday;
    private String prescriptionNo;

    /**
     * Every field starts as an empty string rather than null.
     */
    public RFPushItem() {
        this.unit = "";
        this.idNo = "";
        this.birthday = "";
        this.prescriptionNo = "";
    }

    /**
     * Copies the four string references from other field by field.
     */
    public RFPushItem(RFPushItem other) {
        this.unit = other.unit;
        this.idNo = other.idNo;
        this.birthday = other.birthday;
        this.prescriptionNo = other.prescriptionNo;
    }

    /**
     * Expects at least seven digits laid out as a three-digit Minguo year, then month, then day.
     * For example, "0850312" gives 85 + 1911 = 1996 and returns "19960312". Shorter or non-numeric
     * input throws instead of returning a value.
     */
    public String toCommonEraBirthday() {
        String rocYear = birthday.substring(0, 3); //Minguo year
        String month = birthday.substring(3, 5); //month
        String day = birthday.substring(5, 7); //day

        return String.format(Locale.TAIWAN, "%d%02d%02d", Integer.parseInt(rocYear) + 1911, Integer.parseInt(month), Integer.parseInt(day));
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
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

    public String getPrescriptionNo() {
        return prescriptionNo;
    }

    public void setPrescriptionNo(String prescriptionNo) {
        this.prescriptionNo = prescriptionNo;
    }
}

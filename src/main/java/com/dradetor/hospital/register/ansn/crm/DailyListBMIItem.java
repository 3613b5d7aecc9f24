/*
 * Holds one BMI record as five strings with plain getters and setters and no checks.
 * DailyListBMIFragment shows the values as stored and parses measure_date in "yyyy年MM月dd日" form to
 * search for and delete records.
 */
package com.dradetor.hospital.register.ansn.crm;

public class DailyListBMIItem {
    private String measure_date;
    private String ht;
    private String bw;
    private String bmi;
    private String waist;

    public String getMeasure_date() {
        return measure_date;
    }

    public void setMeasure_date(String measure_date_s) {
        measure_date = measure_date_s;
    }

    public String getHt() {
        return ht;
    }

    public void setHt(String ht_s) {
        ht = ht_s;
    }

    public String getBw() {
        return bw;
    }

    public void setBw(String bw_s) {
        bw = bw_s;
    }

    public String getBmi() {
        return bmi;
    }

    public void setBmi(String bmi_s) {
        bmi = bmi_s;
    }

    public String getWaist() {
        return waist;
    }

    public void setWaist(String waist_s) {
        waist = waist_s;
    }
}

package com.dradetor.hospital.register.ansn.crm;

/**
 * One day's blood-sugar readings. measure_date is in "yyyy年MM月dd日" form. Both arrays have
 * CRMHelper.BSVALUE_COUNT slots, one per DailyListBSFragment.BSMeasurePeriod; empty slots are null.
 */
public class DailyListBSItem {
    private String measure_date;
    private String[] bsValues;
    private String[] bsDescValues;

    public String getMeasure_date() {
        return measure_date;
    }

    public void setMeasure_date(String measure_date) {
        this.measure_date = measure_date;
    }

    public String[] getBsValues() {
        return bsValues;
    }

    public void setBsValues(String[] bsValues) {
        this.bsValues = bsValues;
    }

    public String[] getBsDescValues() {
        return bsDescValues;
    }

    public void setBsDescValues(String[] bsDescValues) {
        this.bsDescValues = bsDescValues;
    }
}

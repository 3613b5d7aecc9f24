/*
 * Holds one day of the daily list: a measure date string and morning and afternoon value arrays.
 * The setters store the given array references as they are.
 */
package com.dradetor.hospital.register.ansn.crm;

public class DailyListBPItem {

    /**
     * Parsed by the fragment with the yyyy年MM月dd日 pattern, so it must use that format.
     */
    private String measure_date;
    private String[] bpValuesmoring;
    private String[] bpValuesafternoon;

    public String getMeasure_date() {
        return measure_date;
    }

    public void setMeasure_date(String measure_date) {
        this.measure_date = measure_date;
    }

    public String[] getBpValuesmoring() {
        return bpValuesmoring;
    }

    public void setBpValuesmoring(String[] bpValuesmoring) {
        this.bpValuesmoring = bpValuesmoring;
    }

    public String[] getBpValuesafternoon() {
        return bpValuesafternoon;
    }

    public void setBpValuesafternoon(String[] bpValuesafternoon) {
        this.bpValuesafternoon = bpValuesafternoon;
    }
}

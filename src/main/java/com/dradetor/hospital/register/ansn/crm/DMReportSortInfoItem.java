package com.dradetor.hospital.register.ansn.crm;

import java.util.List;

/**
 * One column of the DM report, read by Gson from the memo's JSON array. index orders the columns;
 * a value counts as in range when geValue <= value <= leValue. filterList holds the report codes
 * tried in order, the first non-empty one giving the value.
 */
public class DMReportSortInfoItem {
    private int index;
    private String title;
    private String targetValue;
    private String geValue;
    private String leValue;
    private List<String> filterList;

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public String getGeValue() {
        return geValue;
    }

    public String getLeValue() {
        return leValue;
    }

    public List<String> getFilterList() {
        return filterList;
    }
}

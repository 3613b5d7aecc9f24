package com.dradetor.hospital.register.ansn.crm;

/**
 * One row of a lab list: type 0 is a result row, type 1 a group title (only title is shown).
 * refValue and inRange matter only when showRef is set.
 */
public class LabListDisplayRSItem {
    private int type;
    private String title;
    private String resultValue;
    private boolean showRef;
    private boolean inRange;
    private String refValue;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getResultValue() {
        return resultValue;
    }

    public void setResultValue(String resultValue) {
        this.resultValue = resultValue;
    }

    public boolean isShowRef() {
        return showRef;
    }

    public void setShowRef(boolean showRef) {
        this.showRef = showRef;
    }

    public boolean isInRange() {
        return inRange;
    }

    public void setInRange(boolean inRange) {
        this.inRange = inRange;
    }

    public String getRefValue() {
        return refValue;
    }

    public void setRefValue(String refValue) {
        this.refValue = refValue;
    }
}

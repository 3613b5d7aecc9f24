/*
 * Groups one refill window into three RefillDayItem values (start, warning and end) plus a
 * reminder number. The window is stored as a ':'-separated string of the number and the three day
 * strings. Because the days use '#' inside and RefillRemindItem uses ',' between windows, the
 * three separators do not collide.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RefillTimesItem implements Parcelable {
    private String refillRemindNo;
    private RefillDayItem startDay;
    private RefillDayItem warnDay;
    private RefillDayItem endDay;
    
    /**
     * Each day starts as a placeholder with year -1, so the getters never return null;
     * refillRemindNo stays null until it is set.
     */
    public RefillTimesItem() {
        startDay = new RefillDayItem();
        warnDay = new RefillDayItem();
        endDay = new RefillDayItem();
    }
    
    /**
     * Field 0 is the reminder number and fields 1 to 3 are the start, warning and end days in '#'
     * form. A number containing ':' would shift these fields.
     */
    public RefillTimesItem(String refillString) {
        String[] tmp = refillString.split(":");
        refillRemindNo = tmp[0];
        startDay = new RefillDayItem(tmp[1]);
        warnDay = new RefillDayItem(tmp[2]);
        endDay = new RefillDayItem(tmp[3]);
    }
    
    /**
     * Writes the same order the String constructor reads. Each day is written through
     * RefillDayItem.toString, and a null reminder number would come out as the text "null".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(refillRemindNo).append(":");
        sb.append(startDay).append(":");
        sb.append(warnDay).append(":");
        sb.append(endDay);
        
        return sb.toString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Writes the number and then each day as its '#' string; CREATOR reads them back in the same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(refillRemindNo);
        dest.writeString(startDay.toString());
        dest.writeString(warnDay.toString());
        dest.writeString(endDay.toString());
    }
    
    public static final Parcelable.Creator<RefillTimesItem> CREATOR = new Parcelable.Creator<RefillTimesItem>() {
        @Override
        public RefillTimesItem[] newArray(int size) {
            return new RefillTimesItem[size];
        }
        
        // The placeholder days from the no-argument constructor are replaced by the days parsed
        // from the parcel.
        @Override
        public RefillTimesItem createFromParcel(Parcel source) {
            RefillTimesItem temp = new RefillTimesItem();
            temp.refillRemindNo = source.readString();
            temp.startDay = new RefillDayItem(source.readString());
            temp.warnDay = new RefillDayItem(source.readString());
            temp.endDay = new RefillDayItem(source.readString());
            return temp;
        }
    };

    public String getRefillRemindNo() {
        return refillRemindNo;
    }

    public RefillDayItem getStartDay() {
        return startDay;
    }

    public RefillDayItem getWarnDay() {
        return warnDay;
    }

    public RefillDayItem getEndDay() {
        return endDay;
    }

    public void setRefillRemindNo(String refillRemindNo) {
        this.refillRemindNo = refillRemindNo;
    }

    public void setStartDay(RefillDayItem startDay) {
        this.startDay = startDay;
    }

    public void setWarnDay(RefillDayItem warnDay) {
        this.warnDay = warnDay;
    }

    public void setEndDay(RefillDayItem endDay) {
        this.endDay = endDay;
    }
}

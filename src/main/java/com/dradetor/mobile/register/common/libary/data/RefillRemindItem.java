/*
 * Stores one refill reminder plan: a clinic day, the number of refills, the days per refill, and a
 * list of RefillTimesItem windows that count() generates. The plan is saved as a comma-separated
 * string whose day fields use the '#' form of RefillDayItem and whose window fields use the ':'
 * form of RefillTimesItem. It is also passed through Parcel with matching write and read orders,
 * so the nested string formats of all three classes have to stay in step.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;

public class RefillRemindItem implements Parcelable {
    private int clinicID;
    private String deptName;
    private RefillDayItem clinicDay;
    private String tokenString;
    private int refillTimes;
    private int refillDays;
    private int dayIndex;
    private ArrayList<RefillTimesItem> refillRemindDay;
    
    public RefillRemindItem() {
        clinicDay = new RefillDayItem();
        refillRemindDay = new ArrayList<>();
    }
    
    /**
     * Expects clinicID, refillTimes, refillDays, dayIndex, deptName, clinic day, token, then one
     * entry per refill window, so deptName and the token must not contain commas.
     */
    public RefillRemindItem(String refillString) {
        String[] tmp = refillString.split(",");
        // Requires at least one window entry after the seven fixed fields. Otherwise only clinicID
        // is set, to -1, which marks a string that could not be read, and the other fields are
        // left unset.
        if (tmp.length > 7) {
            clinicID = Integer.parseInt(tmp[0]);
            refillTimes = Integer.parseInt(tmp[1]);
            refillDays = Integer.parseInt(tmp[2]);
            dayIndex = Integer.parseInt(tmp[3]);
            deptName = tmp[4];
            clinicDay = new RefillDayItem(tmp[5]);
            tokenString = tmp[6];
            refillRemindDay = new ArrayList<>();
            // Every field from index 7 onward is read as a RefillTimesItem in ':' form.
            for (int i = 7;i < tmp.length;i++) {
                RefillTimesItem temp = new RefillTimesItem(tmp[i]);
                refillRemindDay.add(temp);
            }
        } else {
            clinicID = -1;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(clinicID).append(",");
        sb.append(refillTimes).append(",");
        sb.append(refillDays).append(",");
        sb.append(dayIndex).append(",");
        sb.append(deptName).append(",");
        sb.append(clinicDay.toString()).append(",");
        // A null token is written as an empty field, so after a round trip it comes back as an
        // empty string, not null.
        if (tokenString != null) {
            sb.append(tokenString.toString());
        } else {
            sb.append("");
        }
        for (RefillTimesItem temp : refillRemindDay) {
            sb.append(",").append(temp.toString());
        }
        
        return sb.toString();
    }
    
    // For each further refill, the window opens 7 days, warns 4 days and ends 1 day before the period boundary
    public void count(int clinicID) {
        this.clinicID = clinicID;
        // Calendar.set keeps the current time of day. Only the date parts of the generated days
        // are used, so the time does not matter.
        Calendar tempCal = Calendar.getInstance();
        tempCal.set(clinicDay.getYear(), clinicDay.getMonth() - 1, clinicDay.getDay());

        // Builds refillTimes - 1 windows and appends them without clearing the list, so it should
        // run once, after clinicDay, refillTimes and refillDays are set. For example, refillDays
        // 28 and refillTimes 3 give windows on days 21, 24 and 27, then on days 49, 52 and 55,
        // counted from the clinic day.
        for (int i = 0;i < refillTimes - 1;i++) {
            RefillTimesItem temp = new RefillTimesItem();
            
            temp.setRefillRemindNo("");
            temp.setStartDay(new RefillDayItem(tempCal, refillDays * (i+1) - 7, 0));
            temp.setWarnDay(new RefillDayItem(tempCal, refillDays * (i+1) - 4, 1));
            temp.setEndDay(new RefillDayItem(tempCal, refillDays * (i+1) - 1, 2));
            // After the loop, dayIndex holds the end day of the last window, e.g. base + 55 in the
            // example above. If refillTimes is 1 or less, dayIndex is left unchanged.
            dayIndex = temp.getEndDay().toIndex();
            refillRemindDay.add(temp);
        }
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Each day and window is written as its text form, so the parcel reuses the same string
     * formats as toString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(clinicID);
        dest.writeInt(refillTimes);
        dest.writeInt(refillDays);
        dest.writeInt(dayIndex);
        dest.writeString(deptName);
        dest.writeString(clinicDay.toString());
        dest.writeString(tokenString);
        
        // Writes one string per list entry; CREATOR reads exactly refillTimes - 1 of them, which
        // matches the count that count() produces.
        for (int i = 0;i < refillRemindDay.size();i++) {
            RefillTimesItem temp = refillRemindDay.get(i);
            dest.writeString(temp.toString());
        }
    }
    
    public static final Parcelable.Creator<RefillRemindItem> CREATOR = new Parcelable.Creator<RefillRemindItem>() {
        @Override
        public RefillRemindItem[] newArray(int size) {
            return new RefillRemindItem[size];
        }
        
        @Override
        public RefillRemindItem createFromParcel(Parcel source) {
            RefillRemindItem temp = new RefillRemindItem();
            temp.clinicID = source.readInt();
            temp.refillTimes = source.readInt();
            temp.refillDays = source.readInt();
            temp.dayIndex = source.readInt();
            temp.deptName = source.readString();
            temp.clinicDay = new RefillDayItem(source.readString());
            temp.tokenString = source.readString();
            temp.refillRemindDay = new ArrayList<>();
            // Reads exactly refillTimes - 1 window strings, so the list size must equal that
            // number when the object is written.
            for (int i = 0;i < (temp.refillTimes-1);i++) {
                RefillTimesItem tempTimes = new RefillTimesItem(source.readString());
                temp.refillRemindDay.add(tempTimes);
            }
            return temp;
        }
    };

    public int getClinicID() {
        return clinicID;
    }

    public void setClinicID(int clinicID) {
        this.clinicID = clinicID;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public RefillDayItem getClinicDay() {
        return clinicDay;
    }

    public void setClinicDay(RefillDayItem clinicDay) {
        this.clinicDay = clinicDay;
    }

    public String getTokenString() {
        return tokenString;
    }

    public void setTokenString(String tokenString) {
        this.tokenString = tokenString;
    }
    
    public int getRefillTimes() {
        return refillTimes;
    }
    
    public int getRefillDays() {
        return refillDays;
    }
    
    public int getDayIndex() {
        return dayIndex;
    }
    
    public void setRefillTimes(int refillTimes) {
        this.refillTimes = refillTimes;
    }
    
    public void setRefillDays(int refillDays) {
        this.refillDays = refillDays;
    }
    
    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }
    
    public ArrayList<RefillTimesItem> getRefillRemindDay() {
        return refillRemindDay;
    }
    
    public void setRefillRemindDay(ArrayList<RefillTimesItem> refillRemindDay) {
        this.refillRemindDay = refillRemindDay;
    }
}

/*
 * Represents one reminder day as a year, a 1-based month, a day, a Calendar weekday, a reminder
 * type and a local reminder ID. Its text form "type#year#month#day#weekday#id" is what toString
 * writes and the String constructor reads. RefillTimesItem and RefillRemindItem nest this text
 * inside their own strings and parcels, so the field order here must stay the same in all of them.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradetor.mobile.register.common.libary.CommandPool;

import java.util.Calendar;
import java.util.Date;

public class RefillDayItem implements Parcelable {
    private int year;
    private int month;
    private int day;
    private int weekday;
    private int type;
    private int localRemindID;
    
    /**
     * A year of -1 marks a placeholder day that has not been set; the ID 0 lets getLocalRemindID
     * generate an ID on first use.
     */
    public RefillDayItem() {
        year = -1;
        localRemindID = 0;
    }
    
    /**
     * Parses the six '#'-separated fields in the same order toString writes them; fewer fields or
     * non-numeric parts throw.
     */
    public RefillDayItem(String remindDay) {
        String[] tmp = remindDay.split("#");
        type = Integer.parseInt(tmp[0]);
        year = Integer.parseInt(tmp[1]);
        month = Integer.parseInt(tmp[2]);
        day = Integer.parseInt(tmp[3]);
        weekday = Integer.parseInt(tmp[4]);
        localRemindID = Integer.parseInt(tmp[5]);
    }
    
    /**
     * Works on a copy of baseDay so the caller's Calendar is not moved. A negative add_days moves
     * the date backwards, for example 30 days after a base with add_days -7 gives base + 23.
     */
    public RefillDayItem(Calendar baseDay, int add_days, int type) {
        Calendar tempCal = Calendar.getInstance();
        tempCal.setTimeInMillis(baseDay.getTimeInMillis());
        tempCal.add(Calendar.DAY_OF_MONTH, add_days);
        this.type = type;
        year = tempCal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to store months from 1 to 12.
        month = tempCal.get(Calendar.MONTH) + 1;
        day = tempCal.get(Calendar.DAY_OF_MONTH);
        weekday = tempCal.get(Calendar.DAY_OF_WEEK);
        localRemindID = getLocalRemindID();
    }
    
    /**
     * Type 0 is the day dispensing opens and type 1 is the warning before the deadline. Any other
     * type, including the 2 that RefillRemindItem.count uses for end days, gets the last-day
     * message.
     */
    public String getMessage() {
        switch (type) {
            case 0:
                return "已經開放領藥。";
            case 1:
                return "已經即將到達領藥截止日，請儘速辦理，如果您已領取藥品，請忽略本訊息。";
            default:
                return "期限已經為最後一天，請儘速辦理，如果您已領取藥品，請忽略本訊息。";
        }
    }
    
    public String toDateString() {
        StringBuilder sb = new StringBuilder();
        sb.append(year).append("年");
        sb.append(month).append("月");
        sb.append(day).append("日");
        
        return sb.toString();
    }
    
    public String toFullDateString() {
        StringBuilder sb = new StringBuilder();
        sb.append(year).append("年");
        sb.append(month).append("月");
        sb.append(day).append("日");
        sb.append(CommandPool.weekday[weekday]);
        
        return sb.toString();
    }

    /**
     * The order type, year, month, day, weekday, ID must match the String constructor and is also
     * what RefillRemindItem writes into its own string and parcel.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(type).append("#");
        sb.append(year).append("#");
        sb.append(month).append("#");
        sb.append(day).append("#");
        sb.append(weekday).append("#");
        sb.append(localRemindID);

        return sb.toString();
    }

    /**
     * Packs the date into one sortable number, e.g. 2024, 3, 5 gives 20240305.
     */
    public int toIndex() {
        return year * 10000 + month * 100 + day;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * The read order in CREATOR must match this write order field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeInt(weekday);
        dest.writeInt(localRemindID);
    }
    
    public static final Parcelable.Creator<RefillDayItem> CREATOR = new Parcelable.Creator<RefillDayItem>() {
        @Override
        public RefillDayItem[] newArray(int size) {
            return new RefillDayItem[size];
        }
        
        @Override
        public RefillDayItem createFromParcel(Parcel source) {
            RefillDayItem temp = new RefillDayItem();
            temp.type = source.readInt();
            temp.year = source.readInt();
            temp.month = source.readInt();
            temp.day = source.readInt();
            temp.weekday = source.readInt();
            temp.localRemindID = source.readInt();
            return temp;
        }
    };

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    /**
     * Builds an ID lazily when it is still 0, from toIndex() multiplied by 100000 plus the last
     * five digits of the current epoch milliseconds. Once it is non-zero it is kept and returned
     * unchanged.
     */
    public int getLocalRemindID() {
        if (localRemindID == 0) {
            localRemindID = this.toIndex() * 100000;
            String str_time = String.valueOf(new Date().getTime());
            localRemindID += Integer.parseInt(str_time.substring(str_time.length() - 5));
        }
        return localRemindID;
    }

    public void setLocalRemindID(int localRemindID) {
        this.localRemindID = localRemindID;
    }
}

package com.dradetor.mobile.register.common.libary;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time rules of the timetables. Years below 1000 are ROC (民國) years, as elsewhere in
 * the app. Weekdays run 1 = Monday to 7 = Sunday, as in the clinic tables.
 */
public class AboutTimeClass {

    /**
     * Last time (hour * 100 + minute) at which each session (上午, 下午, 夜間) is still open for
     * booking on the same day.
     */
    private static final int[] sessionEnd = {1200, 1700, 2200};

    /**
     * True in an odd week of the year. Doctor codes like "51#52" take the left part then.
     */
    public static boolean isSingleWeek() {
        return Calendar.getInstance(Locale.TAIWAN).get(Calendar.WEEK_OF_YEAR) % 2 == 1;
    }

    /**
     * Today as an ROC date number: (year - 1911) * 10000 + month * 100 + day, e.g. 1130512.
     */
    public static int getMGTodayDay() {
        Calendar calendar = Calendar.getInstance();
        return (calendar.get(Calendar.YEAR) - 1911) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int getNowWeekDay() {
        return toWeekDay(Calendar.getInstance());
    }

    /**
     * A session can be booked on a later day, and today until its session has ended. time is the
     * index into CommandPool.timeList.
     */
    public static boolean canBooking(int year, int month, int day, int time) {
        int _year = year >= 1000 ? year : year + 1911;
        Calendar calendar = Calendar.getInstance();
        int dayIndex = _year * 10000 + month * 100 + day;
        int todayIndex = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
        if (dayIndex != todayIndex) {
            return dayIndex > todayIndex;
        }
        if (time < 0 || time >= sessionEnd.length) {
            return false;
        }
        int nowTime = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
        return nowTime < sessionEnd[time];
    }

    /**
     * The reminder period now, or -1 when the date is not today.
     */
    public static int getRemindNowDayTime(int year, int month, int day) {
        return com.dradetor.mobile.library.common.CommonFunction.getRemindNowDayTime(year, month, day);
    }

    /**
     * Weekday of a "year,month,day" text.
     */
    public static int getWeekOfDay(String date) {
        String[] parts = date.split(",");
        int year = Integer.parseInt(parts[0].trim());
        if (year < 1000)
            year += 1911;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, Integer.parseInt(parts[1].trim()) - 1, Integer.parseInt(parts[2].trim()));
        return toWeekDay(calendar);
    }

    private static int toWeekDay(Calendar calendar) {
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return weekDay == 0 ? 7 : weekDay;
    }
}

/*
 * Holds one prescription record and turns its raw "yyyyMMdd" date strings into display text with
 * year, month and day markers, falling back to the raw text when a date cannot be parsed. The
 * booking dates in aDate are filtered through the static isAllowBooking check against a list of
 * per-weekday barriers. That check compares the target day with the current Taipei date and, for
 * today only, the current time against the barrier's end time. Most fields have only getters, so
 * they are expected to be filled from outside this class; only sBDate and sBTime have setters
 * here.
 */
package com.dradetor.mobile.register.common.libary.data;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RFPrescriptionDataItem {
    private int no;
    private String sDate;
    private String sDeptName;
    private String sDoctorName;
    private int isBooking;
    private String sBDate;
    private String sBTime;

    /**
     * Both formats are transient so they stay out of serialized output; they are fixed to
     * Asia/Taipei so that parsing and formatting the same string never shifts it to another
     * calendar day.
     */
    private transient final DateFormat inputDateFormat;
    private transient final DateFormat outputDateFormat;

    public RFPrescriptionDataItem() {
        inputDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        inputDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));

        outputDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.TAIWAN);
        outputDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
    }

    public int getNo() {
        return no;
    }

    public String getsPatientID() {
        return sPatientID;
    }

    public String getsPrescriptionNo() {
        return sPrescriptionNo;
    }

    public int getiHowManyTimes() {
        return iHowManyTimes;
    }

    public int getIsBooking() {
        return isBooking;
    }

    public String getsBDate() {
        return sBDate;
    }

    /**
     * Reformats the stored booking date, e.g. "20240105" becomes "2024年01月05日"; unlike getsBDate,
     * this returns display text.
     */
    public String getShowsBDate() {
        try {
            Date inputDate = inputDateFormat.parse(sBDate);
            if (inputDate != null)
                return outputDateFormat.format(inputDate);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        // Reached when parsing fails, so the caller gets the unformatted string instead of an
        // exception.
        return sBDate;
    }

    public void setsBDate(String sBDate) {
        this.sBDate = sBDate;
    }

    public String getsBTime() {
        return sBTime;
    }

    public void setsBTime(String sBTime) {
        this.sBTime = sBTime;
    }

    private String sPatientID;
    private String sPrescriptionNo;
    private int iHowManyTimes;
    private int iTotalTimes;
    private int iType;
    private String sGDate;
    private String sName;
    private String sPatientNo;
    private String sFHCPatientNo;
    private int isPrint;
    private String sSDate;
    private String sEDate;
    private String[] aDate;

    public String getsDeptName() {
        return sDeptName;
    }

    public String getsDoctorName() {
        return sDoctorName;
    }

    public String getsDate() {
        return sDate;
    }

    public int getiTotalTimes() {
        return iTotalTimes;
    }

    public int getIsPrint() {
        return isPrint;
    }

    public String getsSDate() {
        return sSDate;
    }

    public String getsEDate() {
        return sEDate;
    }

    public String[] getaDate() {
        return aDate;
    }

    public int getiType() {
        return iType;
    }

    /**
     * Unlike the other getters, this one returns sGDate in display form rather than as stored.
     */
    public String getsGDate() {
        try {
            Date inputDate = inputDateFormat.parse(sGDate);
            if (inputDate != null)
                return outputDateFormat.format(inputDate);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        return sGDate;
    }

    public String getsName() {
        return sName;
    }

    public String getsPatientNo() {
        return sPatientNo;
    }

    public String getsFHCPatientNo() {
        return sFHCPatientNo;
    }

    public String getBookingPeriod() {
        String showStartDateString = sSDate;
        String showEndDateString = sEDate;
        // Both dates share one try block, so if the start date fails to parse, the end date is
        // left unformatted as well, even when it is valid.
        try {
            Date startDate = inputDateFormat.parse(sSDate);
            if (startDate != null)
                showStartDateString = outputDateFormat.format(startDate);

            Date endDate = inputDateFormat.parse(sEDate);
            if (endDate != null)
                showEndDateString = outputDateFormat.format(endDate);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        // Produces two lines, the start date followed by 起 and the end date followed by 止, each
        // ending in a newline.
        return String.format(Locale.TAIWAN, "%s起\n%s止\n", showStartDateString, showEndDateString);
    }

    /**
     * Returns true when date is a later calendar day than today in Taipei. It returns false when
     * date is an earlier day. When date is today, it returns true only while the current time is
     * before that weekday's barrier end; if either argument is null, it returns false.
     */
    public static boolean isAllowBooking(List<RFBookingBarrier> barriers, Date date) {
        if (barriers != null && date != null) {
            Calendar small = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"), Locale.TAIWAN);
            small.setTime(new Date());
            // Calendar.MONTH is zero-based here and in largeToday alike, so the two packed numbers
            // still order correctly. For example, 5 March 2024 packs to 20240205.
            int smallToday = Integer.parseInt(String.format(Locale.TAIWAN, "%d%02d%02d", small.get(Calendar.YEAR), small.get(Calendar.MONTH), small.get(Calendar.DAY_OF_MONTH)));
            // Packs the current time as HHmm, so 14:30 becomes 1430, for comparison with a barrier
            // end string of the same form.
            int smallTime = Integer.parseInt(String.format(Locale.TAIWAN, "%02d%02d", small.get(Calendar.HOUR_OF_DAY), small.get(Calendar.MINUTE)));

            Calendar large = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"), Locale.TAIWAN);
            large.setTime(date);
            int largeToday = Integer.parseInt(String.format(Locale.TAIWAN, "%d%02d%02d", large.get(Calendar.YEAR), large.get(Calendar.MONTH), large.get(Calendar.DAY_OF_MONTH)));

            if (largeToday < smallToday)
                return false;
            else if (largeToday > smallToday)
                return true;
            else {
                Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"), Locale.TAIWAN);
                localCalendar.setTime(date);
                // 1 = Monday ... 7 = Sunday; barriers are ordered from Monday
                int dow = localCalendar.get(Calendar.DAY_OF_WEEK) - 1;
                // Calendar.DAY_OF_WEEK counts Sunday as 1, so after subtracting one Sunday is 0
                // and is moved to 7. Monday to Sunday then map to barrier indexes 0 to 6, so
                // barriers must hold at least seven entries.
                if (dow == 0)
                    dow = 7;

                // For example, at 14:30 with a barrier end of "1700", 1430 < 1700 holds and
                // booking is allowed; at 17:00 or later it is not.
                return smallTime < Integer.parseInt(barriers.get(dow - 1).getEnd());
            }
        }
        return false;
    }

    /**
     * Parses each raw date in aDate, keeps the ones isAllowBooking accepts, and wraps each kept
     * date with its raw and display strings.
     */
    public List<RFBookingDateItem> getBookingDateItems(List<RFBookingBarrier> barriers) {
        List<RFBookingDateItem> result = new ArrayList<>();
        try {
            for (String date : aDate) {
                Date result_date = inputDateFormat.parse(date);
                if (isAllowBooking(barriers, result_date))
                    result.add(new RFBookingDateItem(result_date, inputDateFormat.format(result_date), outputDateFormat.format(result_date)));
            }
        } catch (ParseException pe) {
            // A parse failure ends the loop, so the dates already accepted are still returned but
            // any later dates are dropped.
            pe.printStackTrace();
        }
        return result;
    }
}

/*
 * Converts between Date and text with a caller-given SimpleDateFormat pattern in the Traditional
 * Chinese locale, building a new formatter on each call.
 */
package com.dradetor.hospital.register.ansn.crm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTool {
    public static String dateToString(Date date, String format){
        SimpleDateFormat sdf;

        sdf = new SimpleDateFormat(format, Locale.TRADITIONAL_CHINESE);
        return sdf.format(date);
    }

    /**
     * Returns null when the text does not match the pattern, after printing the stack trace.
     */
    public static Date stringToDate(String date, String format){
        SimpleDateFormat sdf;

        sdf = new SimpleDateFormat(format, Locale.TRADITIONAL_CHINESE);
        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }
}

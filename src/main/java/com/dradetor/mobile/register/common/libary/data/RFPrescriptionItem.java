/*
 * Holds one prescription header with a department, a doctor, a date, a prescription number and its
 * list of RFPrescriptionDataItem detail records. The date is returned in display form with year,
 * month and day markers, or left as stored when it cannot be parsed.
 */
package com.dradetor.mobile.register.common.libary.data;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RFPrescriptionItem {
    private String sDeptName;
    private String sDoctorName;
    private String sDate;
    private String sPrescriptionNo;
    /**
     * The formats are transient so they stay out of serialization. The input pattern yyyyMMdd and
     * the display pattern are both pinned to Asia/Taipei so the day does not shift between them.
     */
    private transient final DateFormat inputDateFormat;
    private transient final DateFormat outputDateFormat;

    public RFPrescriptionItem() {
        inputDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        inputDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));

        outputDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.TAIWAN);
        outputDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
    }

    /**
     * This is the list of detail records under this header; it is returned as the same list
     * object, not a copy.
     */
    private List<RFPrescriptionDataItem> data;

    /**
     * Returns, for example, "2024年01月05日" for a stored "20240105", and the raw value if parsing
     * throws.
     */
    public String getsDate() {
        try {
            Date inputDate = inputDateFormat.parse(sDate);
            if (inputDate != null)
                return outputDateFormat.format(inputDate);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return sDate;
    }

    public String getsDeptName() {
        return sDeptName;
    }

    public String getsDoctorName() {
        return sDoctorName;
    }

    public String getsPrescriptionNo() {
        return sPrescriptionNo;
    }

    public List<RFPrescriptionDataItem> getData() {
        return data;
    }
}

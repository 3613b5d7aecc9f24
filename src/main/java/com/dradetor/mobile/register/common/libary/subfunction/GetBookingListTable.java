/*
 * Holds booking data for one clinic and starts a GetClinicTable background task as soon as it is
 * built. The creating Context also serves as the GetInternetDataCallBack receiver. The doctor
 * list, booking list and maximum date are exposed through plain accessors.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.task.AsyncTask;

import java.util.ArrayList;

public class GetBookingListTable {
    private boolean isGetInternetData;
    private final int clinicID;
    private String maxDateString;
    GetInternetDataCallBack parentFunction;
    public AsyncTask<Void, Void, Void> getClinicTable;
    private Context context;
    private ArrayList<String> doctorList;
    /**
     * Starts as an empty list, so getBookingList is non-null until setBookingList replaces it;
     * doctorList and maxDateString stay null until set.
     */
    private ArrayList<BookingItem> bookingList=new ArrayList<BookingItem>();

    /**
     * The Context must implement GetInternetDataCallBack, or the cast throws ClassCastException.
     * The fetch starts last, after the flag is cleared.
     */
    public GetBookingListTable(Context context, int clinicID) {

        this.setContext(context);
        this.clinicID = clinicID;
        this.parentFunction = (GetInternetDataCallBack) context;
        this.setGetInternetData(false);
        this.startToGetClinicHourTable();
    }

    public void startToGetClinicHourTable() {
        // Each call starts a new task and replaces the stored handle, so getClinicTable holds only
        // the latest task.
        getClinicTable = new GetClinicTable().execute();
    }

    public void nslog(String message) {
        if (message == null) {
            return;
        }
        String log = this.getClass().getSimpleName();
        Log.d(log, message);

    }

    public void setGetInternetData(boolean isGetInternetData) {
        this.isGetInternetData = isGetInternetData;
    }

    public boolean isGetInternetData() {
        return isGetInternetData;
    }

    // get clinic hour table from internet-----------------------------
    private class GetClinicTable extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getMaxDateString() {
        return maxDateString;
    }

    public void setMaxDateString(String maxDateString) {
        this.maxDateString = maxDateString;
    }

    public ArrayList<String> getDoctorList() {
        return doctorList;
    }

    public void setDoctorList(ArrayList<String> doctorList) {
        this.doctorList = doctorList;
    }

    public ArrayList<BookingItem> getBookingList() {
        return bookingList;
    }

    public void setBookingList(ArrayList<BookingItem> bookingList) {
        this.bookingList = bookingList;
    }

}

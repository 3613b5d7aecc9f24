/*
 * Downloads a hospital-wide clinic timetable with one ClinicItem per line and indexes it several
 * ways for the owning screen: by department and day, by today's time and room, as a sorted
 * department list, as a sorted doctor list and as a flat booking list. startToGetClinicHourTable
 * launches GetClinicMemoTable and then GetClinicTable, and the second does the fetch and parse in
 * doInBackground. On success it stores the raw response in the "booking" SharedPreferences under
 * "clinic", sets isGetInternetData and sends 10043 to the callback. A non-200 response or any
 * exception sends 10042.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.AboutTimeClass;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.ClinicItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.task.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class GetClinicHourHospitalTable {

    public AsyncTask<Void, Void, Void> getClinicTable;

    GetInternetDataCallBack parentFunction;

    public HashMap<String, String> getDeptMap() {
        return deptMap;
    }

    public void setDeptMap(HashMap<String, String> deptMap) {
        this.deptMap = deptMap;
    }

    /**
     * Keys have the form "deptID-deptName" and values are the department name; the key order
     * decides deptList's order.
     */
    private HashMap<String, String> deptMap = new HashMap<>();

    public HashMap<String, ClinicItem> getTodayClinicHourList() {
        return todayClinicHourList;
    }

    public void setTodayClinicHourList(HashMap<String, ClinicItem> todayClinicHourList) {
        this.todayClinicHourList = todayClinicHourList;
    }

    /**
     * Keyed by "time-roomID" for items whose day index equals AboutTimeClass.getMGTodayDay(); a
     * later item with the same key replaces an earlier one.
     */
    private HashMap<String, ClinicItem> todayClinicHourList = new HashMap<>();
    private ArrayList<String> deptList = new ArrayList<>();

    public HashMap<String, HashMap<String, ArrayList<ClinicItem>>> getClinicHourLst() {
        return clinicHourLst;
    }

    public void setClinicHourLst(HashMap<String, HashMap<String, ArrayList<ClinicItem>>> clinicHourLst) {
        this.clinicHourLst = clinicHourLst;
    }

    //HashMap<科別,HashMap<星期,ArrayList<ClinicItem>>>
    private HashMap<String, HashMap<String, ArrayList<ClinicItem>>> clinicHourLst = new HashMap<>();
    private boolean isGetInternetData;
    private Context context;
    private final int clinicID;
    private final boolean isSingleWeek;

    public ArrayList<String> getDeptList() {
        return deptList;
    }

    public void setDeptList(ArrayList<String> deptList) {
        this.deptList = deptList;
    }

    public String getMaxDateString() {
        return maxDateString;
    }

    public void setMaxDateString(String maxDateString) {
        this.maxDateString = maxDateString;
    }

    /**
     * Unpadded "year:month:day" of the latest item date in the response, so month 3 day 5 appears
     * as 3:5 rather than 03:05.
     */
    private String maxDateString;

    public ArrayList<String> getDoctorList() {
        return doctorList;
    }

    public void setDoctorList(ArrayList<String> doctorList) {
        this.doctorList = doctorList;
    }

    /**
     * One entry per distinct department and doctor pair, built by the format string in
     * doInBackground and sorted after each parse.
     */
    private ArrayList<String> doctorList = new ArrayList<>();

    public ArrayList<ClinicItem> getBookingList() {
        return bookingList;
    }

    public void setBookingList(ArrayList<ClinicItem> bookingList) {
        this.bookingList = bookingList;
    }

    private ArrayList<ClinicItem> bookingList = new ArrayList<>();



    public GetClinicHourHospitalTable(Context context, int clinicIndex) {

        setContext(context);
        // The context must implement GetInternetDataCallBack, or this cast throws
        // ClassCastException.
        parentFunction = (GetInternetDataCallBack)context;
        isSingleWeek = AboutTimeClass.isSingleWeek();
        clinicID = clinicIndex;

        setGetInternetData(false);
        startToGetClinicHourTable();

    }

    public void startToGetClinicHourTable() {

        // Both tasks are started one after the other, but only GetClinicTable's handle is kept in
        // getClinicTable.
        new GetClinicMemoTable().execute();
        getClinicTable = new GetClinicTable().execute();

    }

    public void nslog(String string) {
        if (string != null) Log.d(this.getClass().getSimpleName(), string);
    }

    public boolean isGetInternetData() {
        return isGetInternetData;
    }

    public void setGetInternetData(boolean isGetInternetData) {
        this.isGetInternetData = isGetInternetData;
    }

    private class GetClinicTable extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);
        }

        @Override
        public void onPreExecute() {


        }

        @Override
        protected Void doInBackground(Void... param) {

            // The server ID is clinicID plus 14, zero-padded to four digits and followed by a
            // literal 'j', so clinicID 3 gives "0017j".
            String urlString = String.format(Locale.getDefault(), "http://clinic.example/common/showWeeklyClinicTable?method=show&clinicID=%04dj", clinicID + 14);
            TaskParams retParams = new TaskParams();
            retParams.setUrlString(urlString);
            retParams.setTag(101);

            try {

                TaskReturn retReturn = NetworkHelper.get(retParams);

                int responseCode = retReturn.getResponseCode();

                if (responseCode == 200) {

                    // Cleared as soon as a 200 arrives, so a parse that throws part-way leaves the
                    // flag false.
                    isGetInternetData = false;
                    int mgTodayDay = AboutTimeClass.getMGTodayDay();

                    String[] fullInfoList = retReturn.getResponseMessage().split("\n");

                    int maxDateInt = -1;



                    for (String oneInfo : fullInfoList) {


                        // Blank or very short lines of three characters or fewer are skipped;
                        // anything longer goes to the parsing constructor of ClinicItem.
                        if (oneInfo.length() > 3) {
                            ClinicItem clinicItem = new ClinicItem(oneInfo);
                            if (clinicItem.getDayIndex() == mgTodayDay) {
                                String key = String.format(Locale.getDefault(), "%d-%s", clinicItem.getTime(), clinicItem.getRoomID());
                                todayClinicHourList.put(key, clinicItem);
                            }

                            deptMap.put(String.format(Locale.getDefault(),"%s-%s",clinicItem.getDeptID(),clinicItem.getDeptName()),clinicItem.getDeptName());

                            // Gets or creates both levels and then puts them back, so the nested
                            // map holds one list per department name and per day index, with the
                            // day index used as a string key.
                            HashMap<String, ArrayList<ClinicItem>> deptDayTimeHashMap = clinicHourLst.get(clinicItem.getDeptName());
                            if (deptDayTimeHashMap ==null){
                                deptDayTimeHashMap = new HashMap<>();
                            }

                            ArrayList<ClinicItem> deptDayClinicItem = deptDayTimeHashMap.get(String.valueOf(clinicItem.getDayIndex()));
                            if(deptDayClinicItem==null){
                                deptDayClinicItem = new ArrayList<>();
                            }

                            deptDayClinicItem.add(clinicItem);
                            deptDayTimeHashMap.put(String.valueOf(clinicItem.getDayIndex()),deptDayClinicItem);
                            clinicHourLst.put(clinicItem.getDeptName(),deptDayTimeHashMap);
                            bookingList.add(clinicItem);

                            //取得醫師資料
                            String docName = String.format("%s %s 醫師",clinicItem.getDeptName(),clinicItem.getDocName());
                            // Packs the date into one int as yyyymmdd so later dates compare
                            // larger; month 3 and day 5 add 305 to year*10000.
                            int datePara = clinicItem.getYear()*10000+clinicItem.getMonth()*100+clinicItem.getDay();
                            if (maxDateInt<datePara){
                                //更新最靠近Table結束時間
                                setMaxDateString(String.format("%d:%d:%d",clinicItem.getYear(),clinicItem.getMonth(),clinicItem.getDay()));
                                maxDateInt = datePara;
                            }
                            // isNewDocName becomes true when docName is already in doctorList, and
                            // the name is added only when no match is found, which keeps the list
                            // free of duplicates.
                            Boolean isNewDocName = false;
                            for (String docNameFull:doctorList){
                                if (docNameFull.equals(docName)){
                                    isNewDocName = true;
                                    break;
                                }
                            }
                            if (!isNewDocName){
                                doctorList.add(docName);   //醫師列表
                            }


                        }

                    }

                    // Sorting the "deptID-deptName" keys as strings orders deptList by that text,
                    // so an ID of "10" sorts before "2".
                    ArrayList<String> deptIDList = new ArrayList<>();
                    for (String deptNoString:deptMap.keySet()){
                        deptIDList.add(deptNoString);
                    }
                    Collections.sort(deptIDList);

                    // deptList is rebuilt from deptMap on every successful parse.
                    deptList.clear();
                    for (String deptID:deptIDList){
                        deptList.add(deptMap.get(deptID));
                    }

                    nslog("Get Clinic Hour Finish");

                    //排序
                    Collections.sort(doctorList);

                    // commit() writes synchronously and keeps the whole raw response text under
                    // "clinic".
                    SharedPreferences sharedPreferences = context.getSharedPreferences("booking",Context.MODE_PRIVATE);
                    sharedPreferences.edit().putString("clinic",retReturn.getResponseMessage()).commit();

                    // Set only after every structure and the stored copy have been updated.
                    isGetInternetData = true;
                    parentFunction.getMessageFromSubClass(10043);

                } else {

                    parentFunction.getMessageFromSubClass(10042);

                }


            } catch (Exception ex) {
                // Any exception, including one from ClinicItem parsing, is logged and reported as
                // 10042. The flag keeps its value, which is false if the failure came after the
                // 200 check.
                nslog(ex.getLocalizedMessage());
                parentFunction.getMessageFromSubClass(10042);
            }


            return null;
        }
    }

    private class GetClinicMemoTable extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {


        }

        @Override
        protected Void doInBackground(Void... param) {


            return null;
        }

    }


    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}

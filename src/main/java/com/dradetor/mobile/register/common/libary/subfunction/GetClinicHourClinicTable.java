/*
 * Downloads one clinic's weekly timetable, parses it into session records and builds several views
 * that the owning screen reads through getters. The constructor builds the URL and starts
 * GetClinicTable. Its doInBackground fetches the text and fills clinicHourLst, todayClinicHourList
 * and deptList. It then groups the sessions by weekday and time slot, expands them into thirty
 * days of bookingList entries and builds the marker-separated clinicHourListByDay. On success it
 * sets isGetInternetData and sends 10043 to the callback; a non-200 status or any exception sends
 * 10042. The same list objects are cleared and refilled on each successful fetch, so read them
 * after 10043 arrives.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.AboutTimeClass;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.ClinicItem;
import com.dradetor.mobile.register.common.libary.data.ClinichHourList;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.task.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class GetClinicHourClinicTable {

    /**
     * Handle of the most recently started fetch; each call to startToGetClinicHourTable replaces
     * it.
     */
    public AsyncTask<Void, Void, Void> getClinicTable;

    GetInternetDataCallBack parentFunction;

    public String getMaxDateString() {
        return maxDateString;
    }

    public void setMaxDateString(String maxDateString) {
        this.maxDateString = maxDateString;
    }

    /**
     * Last date covered by bookingList, in yyyy:MM:dd form; it stays null until the first
     * successful fetch.
     */
    private String maxDateString;
    private boolean isGetInternetData;
    /**
     * Every parsed session across all weekdays, in the order the sessions appear in the response.
     */
    private ArrayList<ClinichHourList> clinicHourLst = new ArrayList<>();
    /**
     * The sessions from clinicHourLst whose weekday equals AboutTimeClass.getNowWeekDay() at parse
     * time.
     */
    private ArrayList<ClinichHourList> todayClinicHourList = new ArrayList<>();
    private Context context;
    private final String urlString;
    private final int clinicID;
    /**
     * Flat list for display. It holds weekday header rows (roomNO 1000 plus the weekday key),
     * time-slot header rows (roomNO 2000 plus the slot), the sessions themselves and a final end
     * row with roomNO 3000.
     */
    private ArrayList<ClinichHourList> clinicHourListByDay = new ArrayList<>();
    /**
     * Holds one entry per session for each calendar day in the thirty days starting today.
     */
    private ArrayList<ClinicItem> bookingList = new ArrayList<>();
    /**
     * Distinct department names, kept in the order they are first seen.
     */
    private ArrayList<String> deptList = new ArrayList<>();

    public GetClinicHourClinicTable(Context context, int clinicIndex) {

        setContext(context);

        clinicID = clinicIndex;
        // The server ID is clinicIndex plus 14, zero-padded to four digits, so clinicIndex 1
        // requests clinicID=0015.
        urlString = String.format(Locale.getDefault(), "http://clinic.example/common/showWeeklyClinicTable?method=show&clinicID=%04d", clinicIndex+14);
        // The context must implement GetInternetDataCallBack, or construction fails with
        // ClassCastException.
        parentFunction = (GetInternetDataCallBack) context;

        setGetInternetData(false);
        startToGetClinicHourTable();

    }

    public ArrayList<ClinichHourList> getTodayClinicHourList() {
        return todayClinicHourList;
    }

    public void setTodayClinicHourList(ArrayList<ClinichHourList> todayClinicHourList) {
        this.todayClinicHourList = todayClinicHourList;
    }

    public void startToGetClinicHourTable() {

        // Each call starts a new task and replaces the stored handle; results arrive through the
        // callback rather than as a return value.
        getClinicTable = new GetClinicTable().execute();

    }

    public void nslog(String string) {
        if (string != null) Log.d(this.getClass().getSimpleName(), string);
    }

    public void setGetInternetData(boolean isGetInternetData) {
        this.isGetInternetData = isGetInternetData;
    }

    public boolean isGetInternetData() {
        return isGetInternetData;
    }

    public void setClinicHourLst(ArrayList<ClinichHourList> clinicHourLst) {
        this.clinicHourLst = clinicHourLst;
    }

    public ArrayList<ClinichHourList> getClinicHourLst() {
        return clinicHourLst;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The whole fetch and parse runs in doInBackground and reports only through parentFunction;
     * onPreExecute does nothing.
     */
    private class GetClinicTable extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            TaskParams retParams = new TaskParams();
            retParams.setUrlString(urlString);
            retParams.setTag(101);

            try {

                TaskReturn retReturn = NetworkHelper.get(retParams);
                int roomNO;
                int indexOfClinicDept;
                // Labels match by position: a match on the label at index k gives room number k+1.
                String[] roomString = {"一診", "二診", "三診", "四診", "五診", "六診", "七診", "八診"};
                int responseCode = retReturn.getResponseCode();


                // On any other status nothing is cleared and 10042 is sent, as the hospital
                // table does, so earlier results stay as they were.
                if (responseCode == 200) {

                    clinicHourLst.clear();
                    todayClinicHourList.clear();
                    deptList.clear();
                    // Read once, so every session in this response is compared against the same
                    // weekday.
                    int nowWeekDay = AboutTimeClass.getNowWeekDay();

                    // Weekday tables are separated by "####". Table k, counting from zero, becomes
                    // weekday k+1, so seven tables plus the trailing segment give weekdays 1 to 7.
                    String[] dayTimeTables = retReturn.getResponseMessage().split("####");

                    // the last segment after the final separator is not a weekday table
                    for (int weekIndex = 0; weekIndex < dayTimeTables.length - 1; weekIndex++) {

                        String dayTimeTable = dayTimeTables[weekIndex];

                        for (String roomHour : dayTimeTable.split("\n")) {

                            // Each line has the form "room header:sessions". A line without ':' (a
                            // blank line included) leaves sessionText with one element, so
                            // sessionText[1] throws and the whole parse ends in the catch block.
                            String[] sessionText = roomHour.split(":");

                            // Falls back to room 1 when the header contains none of the eight
                            // labels.
                            roomNO = 1;
                            indexOfClinicDept = 0;

                            while (indexOfClinicDept < 8) {

                                // The counter is post-incremented inside the lookup. After a match
                                // at index 2 it holds 3, so roomNO becomes 3. The first matching
                                // label wins.
                                if (sessionText[0].indexOf(roomString[Integer.valueOf(indexOfClinicDept++)]) > -1) {
                                    roomNO = indexOfClinicDept;
                                    break;
                                }

                            }

                            // Entries are positional: entry j becomes time slot j, and the
                            // grouping below only has slots 0, 1 and 2.
                            String[] item = sessionText[1].split(",");

                            for (int j = 0; j < item.length; j++) {

                                String[] doctorNoInfo = item[j].split(";");

                                // Only entries with exactly six ';' fields are kept; empty slots
                                // split to one field and are skipped. Field 0 is the doctor name,
                                // 1 the doctor ID, 3 the department name and 4 the department
                                // number.
                                if ((doctorNoInfo.length == 6)) {

                                    ClinichHourList clinichHourList = new ClinichHourList();
                                    // A non-numeric field 4 throws NumberFormatException, which
                                    // ends the parse in the catch block.
                                    clinichHourList.setDeptNo(Integer.parseInt(doctorNoInfo[4]));
                                    clinichHourList.setWeekDay(weekIndex + 1);
                                    clinichHourList.setDayTime(j);
                                    clinichHourList.setRoomNO(roomNO);
                                    clinichHourList.setDeptName(doctorNoInfo[3]);
                                    clinichHourList.setDocName(doctorNoInfo[0]);
                                    clinichHourList.setRoomName(sessionText[0]);
                                    // A header containing '#' takes the text between the first and
                                    // second '#' as its room name, while the room number above
                                    // still comes from the whole header. A header that ends right
                                    // after its only '#' splits to one element and throws.
                                    if (sessionText[0].indexOf("#")>-1){
                                        String[] temp = sessionText[0].split("#");
                                        clinichHourList.setRoomName(temp[1]);
                                    }

                                    clinichHourList.setDocID(doctorNoInfo[1]);
                                    clinicHourLst.add(clinichHourList);

                                    if (clinichHourList.getWeekDay() == nowWeekDay) {
                                        todayClinicHourList.add(clinichHourList);
                                    }

                                    // The linear scan keeps deptList free of duplicates and keeps
                                    // first-seen order.
                                    boolean isNewDept = true;

                                    for (String names : deptList) {
                                        if (names.equals(clinichHourList.getDeptName())) {
                                            isNewDept = false;
                                            break;
                                        }
                                    }

                                    if (isNewDept) {
                                        deptList.add(clinichHourList.getDeptName());
                                    }

                                }
                            }

                        }


                    }

                    //依照星期排列資料
                    //HashMap<weekIndex(0~6),HashMap<morning(0,1,2),Arraylist<ClinichHourList>>>
                    HashMap<Integer, HashMap<Integer, ArrayList<ClinichHourList>>> clinicHourMap = new HashMap<>();

                    // Every weekday key 0 to 6 and slot 0 to 2 gets an empty list up front, so the
                    // lookups below find a bucket for any value in those ranges.
                    for (int i = 0; i < 7; i++) {

                        HashMap<Integer, ArrayList<ClinichHourList>> dayTimeMap = new HashMap<>();

                        for (int j = 0; j < 3; j++) {

                            ArrayList<ClinichHourList> arrayList = new ArrayList<>();
                            dayTimeMap.put(j, arrayList);

                        }

                        clinicHourMap.put(i, dayTimeMap);

                    }
                    
                    for (ClinichHourList clinichHourList:clinicHourLst){

                        // Weekday 1 to 7 maps to key 0 to 6. A weekday above 7 or a slot above 2
                        // finds no bucket, and the resulting NullPointerException ends in the
                        // catch block.
                        HashMap<Integer,ArrayList<ClinichHourList>> clinichHourListMap = clinicHourMap.get(clinichHourList.getWeekDay()-1);
                        ArrayList<ClinichHourList> sessions = clinichHourListMap.get(clinichHourList.getDayTime());
                        sessions.add(clinichHourList);
                    }
                    
                    for (Integer wkIndex:clinicHourMap.keySet()){

                        HashMap<Integer,ArrayList<ClinichHourList>> dayTimeMap = clinicHourMap.get(wkIndex);

                        for (final Integer dayTime: dayTimeMap.keySet()){
                            ArrayList<ClinichHourList>  sessions = dayTimeMap.get(dayTime);
                            Collections.sort(sessions,new Comparator<ClinichHourList>() {

                                @Override
                                public int compare(ClinichHourList lhs, ClinichHourList rhs) {
                                    // Room numbers run from 1 to 8, so the subtraction cannot
                                    // overflow. Collections.sort is stable, so sessions in the
                                    // same room keep their parse order.
                                    return lhs.getRoomNO()-rhs.getRoomNO();
                                }
                            });
                        }
                    }
                    //更新到網站的一個月的掛號資料
                    Date firstDate = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(firstDate);
                    bookingList.clear();

                    // Covers today and the next 29 days. The calendar is reset to firstDate on
                    // each pass, so i is an offset from today rather than a running total.
                    for (int i = 0 ;i< 30;i++){

                        calendar.setTime(firstDate);
                        calendar.add(Calendar.DATE,i);
                        int year = calendar.get(Calendar.YEAR);
                        // Calendar.MONTH counts from zero, hence the +1.
                        int month = calendar.get(Calendar.MONTH)+1;
                        int date = calendar.get(Calendar.DATE);
                        // Converts Calendar's Sunday=1 to Saturday=7 into Monday=0 to Sunday=6.
                        // Wednesday (4) gives 2, and Sunday (1) gives -1, which is wrapped to 6.
                        // The result is used directly as a clinicHourMap key.
                        int weekday = calendar.get(Calendar.DAY_OF_WEEK)-2;
                        if (weekday<0){
                            weekday = 6;
                        }

                        HashMap<Integer,ArrayList<ClinichHourList>> dayTimeMap = clinicHourMap.get(weekday);
                        if (dayTimeMap==null) continue;
                        for (Integer hourKey:dayTimeMap.keySet()){

                            ArrayList<ClinichHourList> sessions = dayTimeMap.get(hourKey);

                            for (ClinichHourList clinichHourList:sessions){

                                // Each item copies one grouped session onto one date. The room ID
                                // is the matched room number, not the header text, and the time is
                                // the slot index.
                                ClinicItem bookItem = new  ClinicItem();
                                bookItem.setYear(year);
                                bookItem.setDay(date);
                                bookItem.setMonth(month);
                                bookItem.setWeekday(weekday);
                                bookItem.setDeptID(String.valueOf(clinichHourList.getDeptNo()));
                                bookItem.setDeptName(clinichHourList.getDeptName());
                                bookItem.setDocID(clinichHourList.getDocID());
                                bookItem.setDocName(clinichHourList.getDocName());
                                bookItem.setRoomID(String.valueOf(clinichHourList.getRoomNO()));
                                bookItem.setTime(clinichHourList.getDayTime());
                                bookingList.add(bookItem);

                            }
                        }
                    }
                    // After the loop the calendar holds today plus 29 days, which becomes the
                    // stored maximum date. This formatter uses the default locale.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd");
                    maxDateString = simpleDateFormat.format(calendar.getTime());

                    clinicHourListByDay.clear();

                    for (int i = 0;i<7;i++){

                        HashMap<Integer,ArrayList<ClinichHourList>> startHour = clinicHourMap.get(i);
                        // Becomes true when any of the three slots for weekday i has a session;
                        // days with no sessions get no header row.
                        boolean isDateFormat = false;

                        for (int j = 0;j<3;j++){

                            if (startHour.get(j).size()>0){
                                isDateFormat = true;
                            }
                        }

                        if (isDateFormat){

                            //加入星期
                            ClinichHourList descriptList = new ClinichHourList();
                            // Marker rows carry only a roomNO code, while real rooms are 1 to 8,
                            // so any code of 1000 or more marks a header. For example, weekday key
                            // 0 with sessions only in slot 1 adds 1000, then 2001, then those
                            // sessions.
                            descriptList.setRoomNO(1000+i);
                            clinicHourListByDay.add(descriptList);

                            for (int j = 0;j<3;j++){

                                ArrayList<ClinichHourList> tempArrayList = startHour.get(j);
                                if (tempArrayList.size()>0){
                                    ClinichHourList startClinichList = new ClinichHourList();
                                    startClinichList.setRoomNO(2000+j);
                                    clinicHourListByDay.add(startClinichList);

                                    for (ClinichHourList clinichHourList:tempArrayList){
                                        clinicHourListByDay.add(clinichHourList);
                                    }

                                }

                            }

                        }

                    }

                    // The 3000 end marker is added only when at least one weekday produced rows.
                    if (clinicHourListByDay.size()>0){
                        ClinichHourList endList = new ClinichHourList();
                        endList.setRoomNO(3000);
                        clinicHourListByDay.add(endList);
                    }

                    for (int i = 0; i<todayClinicHourList.size(); i++){
                        nslog(todayClinicHourList.get(i).toString());
                    }

                    // Set only after every list is built, just before 10043 is sent.
                    isGetInternetData = true;
                    parentFunction.getMessageFromSubClass(10043);

                    } else {
                        parentFunction.getMessageFromSubClass(10042);
                    }


            } catch (Exception ex) {
                // Every network or parse exception ends here. It is logged, the flag is not set
                // and 10042 is sent.
                nslog(ex.getLocalizedMessage());
                parentFunction.getMessageFromSubClass(10042);
            }


            return null;
        }

        @Override
        public void onPreExecute() {

        }

    }

    /**
     * Returns the field itself; a successful fetch clears and refills this same object.
     */
    public ArrayList<ClinichHourList> getClinicHourListByDay() {
        return clinicHourListByDay;
    }

    public void setClinicHourListByDay(ArrayList<ClinichHourList> clinicHourListByDay) {
        this.clinicHourListByDay = clinicHourListByDay;
    }

    public ArrayList<ClinicItem> getBookingList() {
        return bookingList;
    }

    /**
     * A list set here is the one the next successful fetch clears and fills.
     */
    public void setBookingList(ArrayList<ClinicItem> bookingList) {
        this.bookingList = bookingList;
    }

    public ArrayList<String> getDeptList() {
        return deptList;
    }

    public void setDeptList(ArrayList<String> deptList) {
        this.deptList = deptList;
    }
}

/*
 * Downloads the register history for one clinic as lines of ';'-separated text and turns each line
 * after the header into a RegisterItem. It sorts the items by room string, stores them, sets the
 * loaded flag and sends code 10033 to the host. The constructor starts the first download, and
 * reloadLoadRegisterData repeats it with the stored URL. The Context given must implement
 * GetInternetDataCallBack, since it is cast to that type.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.RegisterItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.task.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class GetRegisterTable {
    private Context context;
    private String urlString;
    private ArrayList<RegisterItem> registerInfoLst=new ArrayList<RegisterItem>();
    private int clinicID;
    GetInternetDataCallBack parentFunction;
    private boolean isGetInternetData;
    public AsyncTask<Void, Void, Void> getRegisterTable;

    public GetRegisterTable(Context aContext, int cID){
        clinicID = cID;
        setContext(aContext);
        setGetInternetData(false);
        parentFunction = (GetInternetDataCallBack)aContext;

        startToGetRegisterData(cID);
    }

    public void startToGetRegisterData(int cID){
        clinicID = cID;

        // Indexed by clinicID, so only 0 to 5 are valid; for example, clinicID 2 gives
        // ".../huisn/showHistory". Any other value throws here, before any task starts.
        String[] str = {"ansn", "chansn", "huisn","cdansn","anhe", "yoan"};
        urlString = String.format(Locale.getDefault(), "https://clinic-app.example/%s/showHistory", str[clinicID]);

        reloadLoadRegisterData();
    }
    public void reloadLoadRegisterData(){
        // Each call starts another task and replaces this reference. Tasks already running still
        // finish and store their own lists.
        getRegisterTable = new GetRegisterTableTask().execute();
    }

    private class GetRegisterTableTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            TaskParams myTaskParams = new TaskParams();
            myTaskParams.setUrlString(urlString);
            myTaskParams.setTag(101);
            try {
                TaskReturn myTaskReturn = NetworkHelper.get(myTaskParams);
                // Any other status code leaves the list, the flag and the host untouched.
                if (myTaskReturn.getResponseCode() == 200) {
                    // The whole reply is lowercased, so every text field, such as room strings and
                    // doctor IDs, is stored in lower case.
                    String result = myTaskReturn.getResponseMessage().toLowerCase();
                    String[] lines = result.split("\n");
                    ArrayList<RegisterItem> registerInfo = new ArrayList<RegisterItem>();
                    String[] room = {"一診", "二診", "三診", "四診"};

                    // First line is a header; each following line is a ';'-separated record
                    for (int i = 1; i < lines.length; i++) {
                        // Fields by index: 0 number, 1 status, 2 room, 3 time, 4 doctor name, 5
                        // doctor ID, 6 title text, 7 department name, 8 department number, 9 title
                        // code, 10 consulting hour.
                        String[] rowLine = lines[i].split(";");
                        RegisterItem regInfo = new RegisterItem();

                        // Stored one above the field's value, e.g. "7" becomes 8.
                        regInfo.setTime(Integer.parseInt(rowLine[3]) + 1);
                        regInfo.setNo(Integer.parseInt(rowLine[0]));
                        // Clinics 0 and 1 always use room 1. Other clinics map the room name to
                        // 1-4, e.g. "三診" gives 3, and an unmatched name keeps 1.
                        if (clinicID < 2){
                            regInfo.setRoom(1);
                        }else {
                            int r = 1;
                            for (int j = 0; j < 4; j++) {
                                if (rowLine[2].equals(room[j])) {
                                    r = j + 1;
                                }
                            }

                            regInfo.setRoom(r);
                        }
                        // Keeps the text between the first and second '#', e.g. "a#b#c" gives "b".
                        if (rowLine[2].indexOf("#") > -1){
                            regInfo.setRoomString(rowLine[2].split("#")[1]);
                        }else{
                            regInfo.setRoomString(rowLine[2]);
                        }
                        // Status 3 maps to 2, 4 maps to 3, and any other number maps to 1.
                        int status = Integer.parseInt(rowLine[1]);
                        regInfo.setStatus(1);
                        if (status == 3)
                            regInfo.setStatus(2);
                        if (status == 4)
                            regInfo.setStatus(3);
                        // A record with more than five fields must have at least ten, since index
                        // 9 is read. The eleventh field is optional.
                        if (rowLine.length > 5) {
                            regInfo.setDoctorIDString(rowLine[5]);
                            regInfo.setDoctorName(rowLine[4]);
                            regInfo.setTitleString(rowLine[6]);
                            regInfo.setTitle(Integer.parseInt(rowLine[9]));
                            regInfo.setDeptNO(rowLine[8]);
                            regInfo.setDeptName(rowLine[7]);
                            if (rowLine.length>10) {
                                // Full-width colons become ASCII ones, e.g. "9：00" becomes "9:00".
                                regInfo.setConsultingHour(rowLine[10].replaceAll("：", ":"));
                            }else{
                                regInfo.setConsultingHour("");
                            }
                        } else {
                            regInfo.setDoctorIDString("9999");
                            regInfo.setDoctorName("值班醫師");
                            regInfo.setTitleString("主治醫師");
                            regInfo.setTitle(0);
                            regInfo.setDeptNO("");
                            regInfo.setDeptName("");
                            regInfo.setConsultingHour("");
                        }

                        registerInfo.add(regInfo);
                    }

                    // Collections.sort is stable, so records with the same room string keep their
                    // order from the reply.
                    Collections.sort(registerInfo, new CustomComparator());
                    registerInfo.trimToSize();
                    setRegisterInfoLst(registerInfo);
                    setGetInternetData(true);
                    // Any exception in the loop, such as a non-numeric number field, skips storing
                    // and notifying, so the earlier list stays in place.
                    parentFunction.getMessageFromSubClass(10033);
                }
            } catch (Exception e) {
                nslog(e.getMessage());
            }
            return null;
        }
    }

    public class CustomComparator implements Comparator<RegisterItem> {
        @Override
        public int compare(RegisterItem registerItem, RegisterItem t1) {
            return registerItem.getRoomString().compareTo(t1.getRoomString());
        }
    }

    public void nslog(String message){
        if(message!=null) Log.d(getClass().getSimpleName(), message);
    }

    public void setGetInternetData(boolean getInternetData) {
        isGetInternetData = getInternetData;
    }

    public boolean isGetInternetData() {
        return isGetInternetData;
    }

    public void setRegisterInfoLst(ArrayList<RegisterItem> aRegisterInfoLst) {
        registerInfoLst = aRegisterInfoLst;
    }

    public ArrayList<RegisterItem> getRegisterInfoLst() {
        return registerInfoLst;
    }

    public void setContext(Context aContext) {
        context = aContext;
    }

    public Context getContext() {
        return context;
    }
}

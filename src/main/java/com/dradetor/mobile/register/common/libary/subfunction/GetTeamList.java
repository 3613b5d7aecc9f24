/*
 * Downloads a fixed text file and writes it unchanged to doctor/memo.txt under the app's files
 * directory. It sends code 9009 to the host after each save, and also 10194 when the download was
 * started with the back flag. The department and doctor collections are emptied by each start and
 * otherwise change only through their setters; nothing here fills them. The Context given must
 * implement GetInternetDataCallBack.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.DeptItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.data.TeamItem;
import com.dradetor.mobile.task.AsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class GetTeamList {
    private Context context;

    private ArrayList<String> deptList;
    private HashMap<String, ArrayList<TeamItem>> docListByDept;
    private HashMap<String, TeamItem> docList;
    private ArrayList<DeptItem> deptOrder;
    GetInternetDataCallBack parentFunction;
    private boolean isGetInternetData;
    private final int clinicID;
    private boolean isBack;

    /**
     * No download starts here; startToGetTeamList must be called for that.
     */
    public GetTeamList(Context aContext, int cID){

        setContext(aContext);
        parentFunction = (GetInternetDataCallBack)aContext;
        deptList = new ArrayList<>();
        docListByDept = new HashMap<>();
        docList = new HashMap<>();
        deptOrder = new ArrayList<>();

        clinicID = cID;
        setGetInternetData(false);
    }
    /**
     * The collections are cleared before the download begins, so readers see them empty from this
     * call on.
     */
    public void startToGetTeamList(boolean _isBack){
        deptList.clear();
        docListByDept.clear();
        docList.clear();
        deptOrder.clear();
        isBack = _isBack;

        new GetTeamListTable().execute();
    }
    /**
     * FileWriter without the append flag truncates, so each save replaces the whole file. The
     * doctor directory must already exist; otherwise the writer throws, the error is logged and
     * 9009 is not sent.
     */
    public void saveIt(String responseResult){
        try {
            String sdcardPath = context.getFilesDir() + "/doctor/memo.txt";
            File file = new File(sdcardPath);
            try (FileWriter myFileWriter = new FileWriter(file)) {
                myFileWriter.append(responseResult);
                myFileWriter.flush();
            }
            parentFunction.getMessageFromSubClass(9009);
            nslog("Save it");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private class GetTeamListTable extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            TaskParams myTaskParams = new TaskParams();
            String urlString = "https://clinic-files.example/team/ansn/memo.txt";
            myTaskParams.setUrlString(urlString);
            myTaskParams.setTag(101);
            try {
                TaskReturn myTaskReturn = NetworkHelper.get(myTaskParams);
                if (myTaskReturn.getResponseCode() == 200) {
                    // saveIt handles its own IOException, so the flag ends true even when the file
                    // was not written.
                    isGetInternetData = false;
                    String result = myTaskReturn.getResponseMessage();
                    saveIt(result);
                    isGetInternetData =true;
                    // Sent only when startToGetTeamList was given true, and after 9009 when saveIt
                    // succeeded.
                    if (isBack)
                        parentFunction.getMessageFromSubClass(10194);
                }
            } catch (Exception e) {
                // Failures only log here; no code is sent to the host.
                nslog(e.getLocalizedMessage());
            }
            return null;
        }
    }

    /**
     * Null messages, such as those from an exception without a message, are not logged.
     */
    public void nslog(String message){
        if(message!=null) Log.d(getClass().getSimpleName(), message);
    }
    public void setGetInternetData(boolean getInternetData) {
        isGetInternetData = getInternetData;
    }
    public boolean isGetInternetData() {
        return isGetInternetData;
    }
    public void setContext(Context aContext) {
        context = aContext;
    }
    public Context getContext() {
        return context;
    }
    public ArrayList<String> getDeptList() {
        return deptList;
    }
    public void setDeptList(ArrayList<String> deptList) {
        this.deptList = deptList;
    }
    public HashMap<String, ArrayList<TeamItem>> getDocListByDept() {
        return docListByDept;
    }
    public void setDocListByDept(HashMap<String, ArrayList<TeamItem>> docListByDept) {
        this.docListByDept = docListByDept;
    }
    public HashMap<String, TeamItem> getDocList() {
        return docList;
    }
    public void setDocList(HashMap<String, TeamItem> docList) {
        this.docList = docList;
    }

    public ArrayList<DeptItem> getDeptOrder() {
        return deptOrder;
    }

    public void setDeptOrder(ArrayList<DeptItem> deptOrder) {
        this.deptOrder = deptOrder;
    }

}

/*
 * Holds department names, doctors grouped by department and doctors by key for the owning screen,
 * which must implement GetInternetDataCallBack. Construction creates the empty collections, clears
 * the flag and starts a fetch, and startToGetDoctorList can be called again to repeat it.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.TeamItem;
import com.dradetor.mobile.task.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

public class GetDoctorList {

    private Context context;

    public ArrayList<String> getDeptList() {
        return deptList;
    }

    public void setDeptList(ArrayList<String> deptList) {
        this.deptList = deptList;
    }

    private ArrayList<String> deptList;

    public boolean isGetInternetData() {
        return isGetInternetData;
    }

    public void setGetInternetData(boolean isGetInternetData) {
        this.isGetInternetData = isGetInternetData;
    }

    private boolean isGetInternetData;

    GetInternetDataCallBack parentFunction;

    /**
     * Both maps are final, so a refresh clears them in place rather than replacing them, and any
     * reference held elsewhere sees the cleared contents.
     */
    private final HashMap<String,ArrayList<TeamItem>> docListByDept;

    private final HashMap<String,TeamItem> docList;

    public GetDoctorList(Context context) {

        setContext(context);
        parentFunction = (GetInternetDataCallBack)context;
        deptList = new ArrayList<>();
        docListByDept = new HashMap<>();
        docList = new HashMap<>();
        setGetInternetData(false);

        startToGetDoctorList();
    }

    /**
     * All three collections are emptied before the new task starts, so a repeat call throws away
     * earlier results; isGetInternetData is left as it was.
     */
    public void startToGetDoctorList(){

        deptList.clear();
        docListByDept.clear();
        docList.clear();
        new GetDoctorListTable().execute();

    }

    public void nslog(String string){
        if (string!=null) Log.d(this.getClass().getSimpleName(),string);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private class GetDoctorListTable extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... param) {

            return null;
        }

    }
}

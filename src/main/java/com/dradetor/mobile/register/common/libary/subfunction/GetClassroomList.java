/*
 * Keeps a list of classroom names and reports it to the screen that owns it through a callback.
 * Building the object clears the flag, creates an empty list and starts the fetch task at once.
 * getClassroomListBack then either hands the list over or starts the task again.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.task.AsyncTask;

import java.util.ArrayList;

public class GetClassroomList {

    GetInternetDataCallBack parentFunction;
    public AsyncTask<Void, Void, Void> startGetClassroomList;

    public ArrayList<String> getClassroomList() {
        return classroomList;
    }

    public void setClassroomList(ArrayList<String> classroomList) {
        this.classroomList = classroomList;
    }

    private ArrayList<String> classroomList;

    public boolean isGetList() {
        return isGetList;
    }

    public void setGetList(boolean isGetList) {
        this.isGetList = isGetList;
    }

    private boolean isGetList;

    public GetClassroomList(Context context) {

        setGetList(false);
        // The context passed in must implement GetInternetDataCallBack, or this cast throws
        // ClassCastException during construction.
        parentFunction = (GetInternetDataCallBack) context;
        classroomList = new ArrayList<String>();
        startGetClassroomList();

    }

    public void startGetClassroomList() {

        startGetClassroomList = new GetClassroomListFromInternet().execute();

    }

    /**
     * If the list holds at least one name, it is sent in a Bundle under "new classroom list" with
     * "Intent.Flag" set to 10093. If the list is empty, nothing is sent, and a new task replaces
     * the handle stored in startGetClassroomList.
     */
    public void getClassroomListBack() {

        if (classroomList.size() > 0) {

            Bundle retBundle = new Bundle();
            retBundle.putInt("Intent.Flag", 10093);
            retBundle.putStringArrayList("new classroom list", classroomList);
            parentFunction.getMessageFromSubClassByBundle(retBundle);

        } else {
            //重新取得資料
            startGetClassroomList = new GetClassroomListFromInternet().execute();
        }

    }

    private class GetClassroomListFromInternet extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... param) {

            return null;
        }

    }

    public void nslog(String string) {
        if (string != null) Log.d(this.getClass().getSimpleName(), string);
    }

}

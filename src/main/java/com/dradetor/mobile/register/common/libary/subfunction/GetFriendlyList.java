/*
 * Downloads a list of title and link pairs for one of two clinics and keeps it for callers to
 * read. The constructor casts the given Context to GetInternetDataCallBack, so the caller's
 * context must implement it, and then starts the first fetch at once. Each fetch empties the held
 * list and runs a background task that picks the URL from clinicID, parses the body line by line
 * and swaps in a freshly built list. The outcome goes back through the callback as a numeric code.
 * Callers can check isGetInternetData and read getFriendlyList once the success code arrives.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.FriendlyItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.task.AsyncTask;

import java.util.ArrayList;

public class GetFriendlyList{
    private Context context;
    private boolean isGetInternetData;
    private volatile ArrayList<FriendlyItem> friendlyList;
    private final int clinicID;
    private boolean isBack;
    GetInternetDataCallBack parentFunction;


    /**
     * @param context 若要用主程式助理要是實作主程式助理協定類別
     * @param clinicID 診所ID
     */
    public GetFriendlyList(Context context, int clinicID){
        this.setContext(context);
        // The cast throws ClassCastException when the context does not implement
        // GetInternetDataCallBack, so construction fails before any request is made.
        parentFunction = (GetInternetDataCallBack)context;
        friendlyList = new ArrayList<FriendlyItem>();
        this.clinicID = clinicID;
        isGetInternetData = false;
        startToGetFriendlyList(true);
    }
    
    private class GetFriendlyListTable extends AsyncTask<Void, Void, Void>{

        @Override
        public void onPreExecute(){
        }

        @Override
        protected Void doInBackground(Void... params) {
            String urlString;
            // clinicID 1 selects the first endpoint; every other value, including 0 or a negative
            // number, uses the second.
            if (clinicID==1){
                urlString = "https://register-api.example/pt/showFriendList";
            }else{
                urlString = "https://register-api.example/ck/showFriendList";
            }
            
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(urlString);
            taskParams.setTag(101);            
            try{
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if( taskReturn.getResponseCode() == 200 ){
                    // The flag is false while the list is refilled and turns true only after a 200
                    // response is fully parsed; a non-200 response or an exception leaves it as it
                    // was, with the list still empty from startToGetFriendlyList, and sends 10222.
                    isGetInternetData = false;
                    ArrayList<FriendlyItem> fetchedList = new ArrayList<FriendlyItem>();
                    String[] sourceLine = taskReturn.getResponseMessage().split("\n");
                    String[] arrayTemp;
                    for(int i=0; i<sourceLine.length; i++){
                        arrayTemp = sourceLine[i].split("#");
                        if( arrayTemp.length == 2 ){
                            FriendlyItem friendlyItem = new FriendlyItem();
                            friendlyItem.setTitle( arrayTemp[0] );
                            friendlyItem.setUrlString( arrayTemp[1] );
                            fetchedList.add(friendlyItem);
                        }
                    }
                    // The new list is filled aside and published with one write to the volatile
                    // field, so a reader sees either the old reference or the complete new list,
                    // never a half-filled one.
                    friendlyList = fetchedList;
                    isGetInternetData = true;
                    // The callback is invoked from inside doInBackground, and any exception it
                    // throws lands in the catch below, which then also sends 10222.
                    parentFunction.getMessageFromSubClass(10225);
                } else {
                    parentFunction.getMessageFromSubClass(10222);
                }
            }catch(Exception eee){
                nslog(eee.getLocalizedMessage());
                parentFunction.getMessageFromSubClass(10222);
            }
            return null;
        }
    }
    
    public void startToGetFriendlyList(boolean isBack){
        // clear empties the existing list object in place, so a caller still holding a reference
        // obtained from getFriendlyList sees it emptied too.
        friendlyList.clear();
        this.isBack = isBack;
        new GetFriendlyListTable().execute();
    }
    
    /**
     * Null messages are skipped because getLocalizedMessage can return null for some exceptions.
     */
    public void nslog(String nsString){
            if( nsString!=null ){
                Log.d(this.getClass().getSimpleName(),nsString);
            }
    }
    
    public void setGetInternetData( boolean setValue ){
        isGetInternetData = setValue;
    }


    public void setContext(Context context){
        this.context = context;
    }
    public Context getContext(){
        return context;
    }


    public boolean isGetInternetData() {
        return isGetInternetData;
    }

    
    public ArrayList<FriendlyItem> getFriendlyList(){
        return friendlyList;
    }
    public void setFriendlyList(ArrayList<FriendlyItem> friendlyList){
        this.friendlyList = friendlyList;
    }
}

/*
 * Fetches a short news list for one clinic and delivers it to the caller's GetInternetDataCallBack
 * inside a Bundle. The constructor fixes the request URL from clinicID and starts the first
 * download at once. startGetNewsList repeats the download, and getNewsListBack replays the held
 * list when it has items. Each response line of the form date;title becomes one NewsItem. The
 * items are collected in a new list that replaces newsList only after a 200 response.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.NewsItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.task.AsyncTask;

import java.util.ArrayList;
import java.util.Locale;

public class GetNewsList {
    private volatile ArrayList<NewsItem>  newsList;
    private final String urlString;
    private final Context context;
    private boolean isGetNewsList;
    private int clinicID;
    GetInternetDataCallBack parentFunction;
    public GetNewsList(Context context, int clinicID){
        this.context = context;
        isGetNewsList = false;
        parentFunction = (GetInternetDataCallBack)context;
        newsList = new ArrayList<NewsItem>();
        // Example: clinicID 2 plus 14 gives 16, which %04d zero-pads to 0016 in the query string.
        urlString = String.format(Locale.getDefault(),
                "http://clinic-news.example/common/aboutNews?method=show&clinicID=%04d", clinicID+14);
        startGetNewsList();
    }
    public ArrayList<NewsItem> getNewsList() {
        return newsList;
    }
    public void setNewsList(ArrayList<NewsItem> newsList) {
        this.newsList = newsList;
    }
    public boolean isGetNewsList(){
        return isGetNewsList;
    }
    public void setGetNewsList( boolean isGetData ){
        this.isGetNewsList = isGetData;
    }
    private class GetNewsListFromInternet  extends AsyncTask<Void, Void, Void>{
        @Override
        public void onPreExecute(){
        }
        @Override
        protected Void doInBackground(Void... params) {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(urlString);
            taskParams.setTag(101);
            try{
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if( taskReturn.getResponseCode() == 200 ){
                    // The list is replaced only on a 200 response; a failed fetch keeps the earlier
                    // items.
                    ArrayList<NewsItem> fetchedList = new ArrayList<NewsItem>();
                    String[] stringLines = taskReturn.getResponseMessage().split("\n");
                    for (int i = 0; i<stringLines.length ;i++){
                        // Lines of one character or fewer, such as an empty line or a stray
                        // carriage return, are skipped before splitting.
                        if (stringLines[i].length()>1) {
                            String[] fields = stringLines[i].split(";");
                            // Only lines with exactly two fields count: 'D;T' gives date 'D' and
                            // title 'T'. A title that itself contains ';' produces three fields,
                            // so that line is dropped.
                            if (fields.length == 2) {
                                NewsItem item = new NewsItem();
                                item.setTitle(fields[1]);
                                item.setDateString(fields[0]);
                                fetchedList.add(item);
                            }
                        }
                    }
                    newsList = fetchedList;
                    Bundle bundle = new Bundle();
                    bundle.putInt("Intent.Flag",10083);
                    // Flag 10083 and key 'new News list' match getNewsListBack, so the receiver
                    // handles fresh and replayed lists alike.
                    bundle.putParcelableArrayList("new News list", newsList);
                    parentFunction.getMessageFromSubClassByBundle(bundle);
                }else{
                    // A non-200 response reports 100821. An exception reports 100822, including
                    // one thrown by the callback call inside this try.
                    parentFunction.getMessageFromSubClass(100821);
                }
            }catch(Exception eee){
                nslog(eee.getMessage());
                parentFunction.getMessageFromSubClass(100822);
            }
            return null;
        }
    }
    public void startGetNewsList(){
        new GetNewsListFromInternet().execute();
    }
    public void getNewsListBack(){
        //要防止在還沒取得資料之前又從Bundle傳進來
        if( newsList.size() > 0 ){
            Bundle bundle = new Bundle();
            bundle.putInt("Intent.Flag",10083);
            bundle.putParcelableArrayList("new News list", newsList);
            parentFunction.getMessageFromSubClassByBundle(bundle);
        }else{
            // An empty list causes a fresh download instead of a replay, whether nothing has been
            // fetched yet or the last successful response had no valid lines.
            new GetNewsListFromInternet().execute();
        }
    }
    
    public void nslog(String nsString){
            if( nsString!=null ){
                Log.d(this.getClass().getSimpleName(),nsString);
            }
    }
}

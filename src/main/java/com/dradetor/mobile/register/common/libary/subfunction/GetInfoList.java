/*
 * Scrapes a paged health-information listing and single article pages from HTML, and hands the
 * results to the caller's GetInternetDataCallBack as Bundles or numeric codes. The constructor
 * fetches page one, which resets the shared newsList, reads the total page count and sets nowPage
 * to 1. startGetInfoListNextPage then fetches later pages and appends to the same list, so paging
 * only has a valid totalPage after that first fetch has succeeded. startGetInfoDetail passes a URL
 * through a field to the detail task, which fills the single shared NewsDetailItem. Every parse is
 * a chain of string splits on fixed HTML markers, so a page layout that lacks a marker ends in the
 * exception path and the failure code.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.NewsDetailItem;
import com.dradetor.mobile.register.common.libary.data.NewsItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.task.AsyncTask;

import java.util.ArrayList;
import java.util.Locale;

public class GetInfoList {
    /**
     * Accumulates items across pages; only a successful first-page fetch clears it.
     */
    private ArrayList<NewsItem>  newsList;
    private final Context context;
    private boolean isGetInfoList;
    GetInternetDataCallBack parentFunction;
    /**
     * One instance is reused for every detail fetch, so each report overwrites the previous
     * article's fields in the same object.
     */
    private final NewsDetailItem detailItem;
    /**
     * totalPage and nowPage stay 0 until the first-page fetch succeeds, so calling
     * startGetInfoListNextPage earlier finds 0<0 false and reports 10177 without a request.
     */
    private int totalPage;
    private int nowPage;
    /**
     * Handed from startGetInfoDetail to StartGetNewDetail through this field rather than as a task
     * parameter.
     */
    private String detalUrlString;

    public ArrayList<NewsItem> getNewsList() {
        return newsList;
    }
    public void setNewsList(ArrayList<NewsItem> newsList) {
        this.newsList = newsList;
    }
    public boolean isGetInfoList(){
        return isGetInfoList;
    }
    public void setGetInfoList( boolean isGetData ){
        this.isGetInfoList = isGetData;
    }
    public GetInfoList(Context context){
        this.context = context;
        isGetInfoList = false;
        parentFunction = (GetInternetDataCallBack)context;
        newsList = new ArrayList<NewsItem>();
        detailItem = new NewsDetailItem();
        this.startGetinfoList();
    }

    public void startGetinfoList(){
        new StartGetNewPageCount().execute();
    }

    public void startGetInfoDetail(String urlString){
        detalUrlString = urlString;
        new StartGetNewDetail().execute();
    }

    public void startGetInfoListNextPage(){
        // Worked example: with totalPage 3 and nowPage 1, two calls fetch pages 2 and 3; a third
        // call finds 3<3 false and reports 10177.
        if (nowPage<totalPage){
            nowPage ++ ;
            new StartGetInfoNextPage().execute();
        }else {
            parentFunction.getMessageFromSubClass(10177);
        }
    }

    private class StartGetNewPageCount  extends AsyncTask<Void, Void, Void>{
        @Override
        public void onPreExecute(){
        }
        @Override
        protected Void doInBackground(Void... params) {
            TaskParams taskParams = new TaskParams();
            String URLString = "http://health-portal.example/index.php?module=HealthInfo&action=health1_list";
            taskParams.setUrlString(URLString);
            taskParams.setTag(101);
            try{
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if( taskReturn.getResponseCode() == 200 ){
                    // Clearing happens only after a 200 response, so a failed refresh keeps the
                    // pages already loaded.
                    newsList.clear();
                    //Decode頁數
                    String[] stringLine = taskReturn.getResponseMessage().split("list_font_page_link\"\\>\u5171");
                    // The page count is the text after the page-link marker up to the next
                    // delimiter. A missing marker makes index 1 out of range, and non-numeric text
                    // makes parseInt throw; both end in the catch below and report 101722.
                    totalPage =Integer.parseInt(stringLine[1].split("\u9801")[0]);
                    //設定當前頁數為1
                    nowPage = 1;
                    //解碼詮釋資料,並加入新聞列表中
                    parseInfo(taskReturn.getResponseMessage());
                    //回報
                    isGetInfoList = true;
                    Bundle bundle = new Bundle();
                    bundle.putInt("Intent.Flag",10173);
                    // Flag 10173 and key 'new Info list' are the same ones used by next-page
                    // fetches and getInfoListBack, so the receiver handles all three reports
                    // alike.
                    bundle.putParcelableArrayList("new Info list", newsList);
                    parentFunction.getMessageFromSubClassByBundle(bundle);
                }else{
                    parentFunction.getMessageFromSubClass(101721);
                }
            }catch(Exception eee){
                nslog(eee.getMessage());
                parentFunction.getMessageFromSubClass(101722);
            }
            return null;
        }
    }

    private class StartGetNewDetail  extends AsyncTask<Void, Void, Void>{
        @Override
        public void onPreExecute(){
        }
        @Override
        protected Void doInBackground(Void... params) {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(detalUrlString);
            taskParams.setTag(101);
            try{
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if( taskReturn.getResponseCode() == 200 ){
                    //新聞Title
                    String stringLine = taskReturn.getResponseMessage()
                            .split("文章標題\" scope=\"row\"\\>\\<p class=\"list_font_title\"\\>")[1].split("\\<")[0];
                    detailItem.setReleaseTitle(stringLine);
                    //新聞發表人
                    stringLine = taskReturn.getResponseMessage().split("發表人\\</p\\>")[1]
                            .split("\\<td width=\"3%\" align=\"right\" scope=\"row\"\\>")[0]
                            .replaceAll("<{1}[^>]{1,}>{1}","").trim().replaceAll("\n","");
                    detailItem.setReleaseDept(stringLine);
                    //新聞發表日期
                    stringLine = taskReturn.getResponseMessage().split("發表日期\\</p\\>")[1]
                            .split("\\</tr\\>")[0]
                            .replaceAll("<{1}[^>]{1,}>{1}","").trim().replaceAll("\n","");
                    detailItem.setReleaseDate(stringLine);
                    //新聞內容
                    String[] stringLines = taskReturn.getResponseMessage().split("\\<td colspan=\"7\" align=\"center\" valign=\"top\" bgcolor=\"#acc7ff\" scope=\"row\"\\>");
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 2; i<stringLines.length ; i++){
                        stringBuilder.append(stringLines[i].split("\\</table\\>")[0]);
                    }
                    detailItem.setReleaseMemo(stringBuilder.toString());
                    //新聞資料
                    Bundle bundle = new Bundle();
                    bundle.putInt("Intent.Flag",10175);
                    bundle.putParcelable("Target Info String",detailItem);
                    parentFunction.getMessageFromSubClassByBundle(bundle);
                }else{
                    // The detail fetch reuses the listing's failure codes 101721 and 101722, so
                    // the code alone does not show which request failed.
                    parentFunction.getMessageFromSubClass(101721);
                }
            }catch(Exception eee){
                nslog(eee.getMessage());
                parentFunction.getMessageFromSubClass(101722);
            }
            return null;
        }
    }


    private class StartGetInfoNextPage  extends AsyncTask<Void, Void, Void>{
        @Override
        public void onPreExecute(){
        }
        @Override
        protected Void doInBackground(Void... params) {
            TaskParams taskParams = new TaskParams();
            String URLString = String.format(Locale.getDefault(),
                    "http://health-portal.example/index.php?module=HealthInfo&action=health1_list&page=%d&ng=1", nowPage);
            taskParams.setUrlString(URLString);
            taskParams.setTag(101);
            try{
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if( taskReturn.getResponseCode() == 200 ){
                    //解碼詮釋資料,並加入新聞列表中
                    parseInfo(taskReturn.getResponseMessage());
                    //回報
                    isGetInfoList = true;
                    Bundle bundle = new Bundle();
                    bundle.putInt("Intent.Flag",10173);
                    bundle.putParcelableArrayList("new Info list", newsList);
                    parentFunction.getMessageFromSubClassByBundle(bundle);
                }else{
                    // nowPage was already advanced before this task ran, so after a failure the
                    // next call moves on to the following page rather than repeating this one.
                    parentFunction.getMessageFromSubClass(101721);
                }
            }catch(Exception eee){
                nslog(eee.getMessage());
                parentFunction.getMessageFromSubClass(101722);
            }
            return null;
        }
    }


    public void getInfoListBack(){
        // A non-empty list is replayed with no request. Otherwise page one is fetched again, which
        // also resets totalPage and nowPage.
        if( newsList.size() > 0 ){
            Bundle bundle = new Bundle();
            bundle.putInt("Intent.Flag",10173);
            bundle.putParcelableArrayList("new Info list", newsList);
            parentFunction.getMessageFromSubClassByBundle(bundle);
        }else{
            new StartGetNewPageCount().execute();
        }
    }
    //讓這個類別解碼資訊
    public void parseInfo(String webDataString){
        // Each listing entry starts with the date paragraph marker, so segment 0 (the page before
        // the first entry) is skipped and each later segment yields one item.
        String[] decodeString = webDataString.split("\\<p class=\"list_font_date\"\\>");
        for (int i=1;i<decodeString.length;i++) {
            NewsItem item = new NewsItem();
            // The date is the segment's text up to its first '<', and the URL is the value of its
            // first href.
            item.setDateString(decodeString[i].split("\\<")[0]);
            item.setUrlString(decodeString[i].split("\\<a href=\"")[1].split("\"")[0]);
            // The title is taken between the link-class marker and '</a>', with tags stripped. A
            // segment missing either marker throws, which stops the loop with the items already
            // added left in newsList.
            item.setTitle(decodeString[i].split("\" class=\"list_font_link\"\\ >")[1].split("\\</a\\>")[0]
                    .replaceAll("<{1}[^>]{1,}>{1}","").trim().replace("\n",""));
            newsList.add(item);
        }
    }

    
    public void nslog(String nsString){
            if( nsString!=null ){
                Log.d(this.getClass().getSimpleName(),nsString);
            }
    }
}

/*
 * Keeps the paging state for a list of baby pictures and passes results back to the creating
 * Context as Bundles. Both constructors cast that Context to GetInternetDataCallBack, fill the
 * fixed form field names and start a GetBabyListFromInternet task. analysisBabyPage turns one page
 * of HTML text into BabyItems, appends them to the running babyList and records in nextPagePara
 * the form fields needed for the next page. sendBabyPageBack delivers just that page, and
 * sendBabyListBack delivers the whole list. getNewMonth and getNextPage reset totalPage to -1
 * before starting their tasks.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.BabyItem;
import com.dradetor.mobile.register.common.libary.data.BabyPageItem;
import com.dradetor.mobile.task.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class GetBabyList {
    /**
     * Running list across pages; only getNewMonth clears it.
     */
    private ArrayList<BabyItem> babyList;
    GetInternetDataCallBack parentFunction;

    public ArrayList<BabyItem> getBabyList() {
        return babyList;
    }

    public void setBabyList(ArrayList<BabyItem> babyList) {
        this.babyList = babyList;
    }

    private int pageIndex;
    private int totalPage;
    private final int monthIndex;
    public AsyncTask<Void, Void, Void> startGetBabyList;
    private boolean isGetList;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public boolean isGetList() {
        return isGetList;
    }

    public void setGetList(boolean isGetList) {
        this.isGetList = isGetList;
    }

    /**
     * The Context must implement GetInternetDataCallBack, or the cast throws ClassCastException.
     * The fetch starts as the last step, after every field is set.
     */
    public GetBabyList(Context context) {
        this.setGetList(false);
        this.parentFunction = (GetInternetDataCallBack) context;
        babyList = new ArrayList<BabyItem>();
        pageList = new ArrayList<BabyPageItem>();
        this.totalPage = -1;
        this.pageIndex = 0;
        monthIndex = 0;
        regex = "<{1}[^>]{1,}>{1}";
        paraName = new String[] { "GoTo", "Currow", "Total", "Curpage",
                "Totalpage", "Times", "First0", "First1", "Last0", "Last1",
                "FirstNbr", "LastNbr", "Category" };
        nextPagePara = new HashMap<String, String>();
        this.startGetBabyList();
    }

    /**
     * Same as the other constructor except for the starting pageIndex.
     */
    public GetBabyList(Context context, int pageIndex) {
        this.setGetList(false);
        this.parentFunction = (GetInternetDataCallBack) context;
        babyList = new ArrayList<BabyItem>();
        pageList = new ArrayList<BabyPageItem>();
        this.totalPage = -1;
        this.pageIndex = pageIndex;
        monthIndex = 0;
        regex = "<{1}[^>]{1,}>{1}";
        paraName = new String[] { "GoTo", "Currow", "Total", "Curpage",
                "Totalpage", "Times", "First0", "First1", "Last0", "Last1",
                "FirstNbr", "LastNbr", "Category" };
        nextPagePara = new HashMap<String, String>();
        this.startGetBabyList();
    }

    /**
     * Starts over at the given page index. The collected list is emptied, and every form field,
     * GoTo included, is set to an empty string, so no value from the previous listing is sent
     * along.
     */
    public void getNewMonth(int index) {
        this.totalPage = -1;
        this.pageIndex = index;
        babyList.clear();
        for (int i = 0; i < paraName.length; i++)
            nextPagePara.put(paraName[i], "");
        GetNewBabyPageFromInternet actionGetBabyPage = new GetNewBabyPageFromInternet();
        actionGetBabyPage.execute();
    }

    public void getNextPage() {
        this.totalPage = -1;
        Log.d("sam", "Get next page");
        getNextBabyPage actionGetBabyPage = new getNextBabyPage();
        actionGetBabyPage.execute();
    }

    public void startGetBabyList() {
        startGetBabyList = new GetBabyListFromInternet().execute();
    }

    /**
     * Answers from memory when anything has been collected; otherwise it starts a new fetch.
     */
    public void getBabyListBack() {
        if (babyList.size() > 0) {
            this.sendBabyListBack();
        } else {
            startGetBabyList = new GetBabyListFromInternet().execute();
        }
    }

    /**
     * Sends the collected babyList. Receivers tell this message from sendBabyPageBack's by the
     * "Intent.Flag" value.
     */
    public void sendBabyListBack() {
        Bundle bundle = new Bundle();
        bundle.putInt("Intent.Flag", 10103);
        bundle.putInt("baby picture index", this.pageIndex);
        bundle.putInt("Total page of baby picture", this.totalPage);
        bundle.putParcelableArrayList("new baby picture list", babyList);
        parentFunction.getMessageFromSubClassByBundle(bundle);
    }

    /**
     * Delivers only the items of the page just parsed, tagged with the flag 101041.
     */
    public void sendBabyPageBack(ArrayList<BabyItem> babyItemList) {
        Bundle bundle = new Bundle();
        bundle.putInt("Intent.Flag", 101041);
        bundle.putInt("baby picture index", this.pageIndex);
        bundle.putInt("Total page of baby picture", this.totalPage);
        bundle.putParcelableArrayList("new baby picture list", babyItemList);
        parentFunction.getMessageFromSubClassByBundle(bundle);
    }

    public void analysisBabyPage(String babyPage) {
        // Each picture entry begins after the empty-color font tag, so element 0 is the text
        // before the first entry and is skipped. For a chunk such as Amy</font><img src="a.png">,
        // the name is Amy, the text up to the next tag, and the URL is a.png, the first src value.
        // A chunk without src= throws ArrayIndexOutOfBoundsException.
        String[] fontArray = babyPage.split("\\<font color=\"\"\\>");
        ArrayList<BabyItem> babyItemList = new ArrayList<BabyItem>();
        for (int i = 1; i < fontArray.length; i++) {
            String babyName = fontArray[i].split("\\<")[0];
            String pictureURL = fontArray[i].split("src=\"")[1].split("\"")[0];
            BabyItem myItem = new BabyItem();
            myItem.setName(babyName);
            myItem.setPictureURL(pictureURL);
            babyItemList.add(myItem);
            babyList.add(myItem);
        }
        // Form fields are read only from the text after the hidden GoTo input; a page without that
        // input throws ArrayIndexOutOfBoundsException.
        String endPage = babyPage
                .split("\\<input type='hidden' name='GoTo'\\>")[1];
        // GoTo is index 0 of paraName, so it is set here and the loop starts at 1.
        nextPagePara.put("GoTo", "Next");
        for (int i = 1; i < paraName.length; i++) {
            String value;
            // Each value comes from the text after the field name's first occurrence. For most
            // fields it is element 1 of a double-quote split: Currow value="20" leaves '
            // value="20"', which splits into " value=" and "20". Index 5, Times, is single-quoted
            // and read as element 2: ' value='3' splits into "", " value=", "3".
            if (i == 5)
                value = endPage.split(paraName[i])[1].split("'")[2];
            else
                value = endPage.split(paraName[i])[1].split("\"")[1];
            nextPagePara.put(paraName[i], value);
        }
        this.sendBabyPageBack(babyItemList);
    }

    public void nslog(String message) {
        if (message == null) {
            return;
        }
        String log = this.getClass().getSimpleName();
        Log.d(log, message);
    }

    // for getting baby list----------------------------------------------------
    private class GetBabyListFromInternet extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

    }

    // Get new baby page-------------------------------------------------------

    private class GetNewBabyPageFromInternet
            extends
            AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

    }

    // Get next baby page-------------------------------------------------------
    private class getNextBabyPage extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    /**
     * Deletes files in the app's private media directory whose lower-cased name contains png or
     * jpg anywhere, not only as an extension. Failed deletions are ignored.
     */
    public void deleteTemp(Context c) {

        ContextWrapper cw = new ContextWrapper(c);

        File[] files = cw.getDir("media", Context.MODE_PRIVATE).listFiles();

        for (File f : files) {
            if ((f.getName().toLowerCase().indexOf("png") > -1)
                    || (f.getName().toLowerCase().indexOf("jpg") > -1)) {
                f.delete();
            }
        }
    }

    private final ArrayList<BabyPageItem> pageList;

    private final String regex;

    /**
     * Names of the paging form fields. Their order matters, since analysisBabyPage handles index 0
     * and index 5 specially.
     */
    private final String[] paraName;

    /**
     * Form fields for the next page request, keyed by the names in paraName.
     */
    private final HashMap<String, String> nextPagePara;

}

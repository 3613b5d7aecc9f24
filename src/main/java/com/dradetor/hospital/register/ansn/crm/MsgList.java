/*
 * Shows the user's message thread as a scrolling list in which each entry's HTML is rendered in
 * its own WebView, and pages in more entries when the list is scrolled to its end. onCreate asks
 * the shared crmHelper for the list and shows a loading dialog. The helper reports back through
 * callBackFunction with a numeric code: the list is rebuilt from the helper's items, re-requested,
 * or a network alert is shown. The adapter, the scroll listener and the delete listener share
 * coverViewMap, lastVisiblePosition and the WebView sizes computed in onCreate. Deletion is handed
 * to crmHelper after the user confirms.
 */
package com.dradetor.hospital.register.ansn.crm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MsgList extends CommonFunctionCallBackActivity {

    private Context context;
    private int clinicID;
    private MsgAdapter msgAdapter;
    /**
     * Single loading dialog shared by the first load and every load-more; a new one replaces the
     * field each time, and it is dismissed by callBackFunction, cancel, onKeyDown and onDestroy.
     */
    private ProgressDialog progressDialog;
    private CommonFunction cf;
    /**
     * Position of the last visible row when a load-more started; after code 7011 rebuilds the
     * adapter it is restored with setSelection so the list does not jump away from where the user
     * was.
     */
    private int lastVisiblePosition;
    /**
     * Maps a row position as a string (row 3 gives key "3") to that row's cover view; getView adds
     * the entry and onPageFinished hides the cover and removes it, and a later row with the same
     * position overwrites it.
     */
    private HashMap<String, View> coverViewMap;
    private ApplicationShare shareInstance;

    /**
     * Question-row WebView size, taken in onCreate from the question image minus a density-based
     * margin; the two answer fields below come from the answer image.
     */
    private int webViewPicQWidth;
    private int webViewPicQHeight;
    private int webViewPicAWidth;
    private int webViewPicAHeight;
    /**
     * One toast reused for the "all loaded" notice, so repeated scrolls to the bottom update the
     * same toast instead of queueing new ones; cancelled in onDestroy.
     */
    private Toast toastShow = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msglist);

        this.context = this;
        shareInstance = (ApplicationShare) getApplication();
        shareInstance.setCurrentActivity(this);

        // The list request starts before cf and the dialog exist; the result arrives later in
        // callBackFunction, and code 7009 repeats this exact call.
        shareInstance.crmHelper.startToGetMsgList(1, 20);

        // -1 marks a missing extra, in which case the app-wide clinic ID is used.
        clinicID = getIntent().getIntExtra("clinic Index", -1);
        if (clinicID == -1) {
            clinicID = shareInstance.getClinicID();
        }
        cf = new CommonFunction(getClass().getSimpleName(), this, true, 2036,
                1100, clinicID);

        RelativeLayout top = findViewById(R.id.top);
        // Header image chosen by clinic index, padded to two digits: index 0 gives
        // "insidepages01", index 9 gives "insidepages10"; getIdentifier returns 0 when no such
        // mipmap exists.
        String picName = String.format(Locale.US, "insidepages%02d", clinicID + 1);
        top.setBackgroundResource(getResources().getIdentifier(picName, "mipmap", getPackageName()));

        coverViewMap = new HashMap<>();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int tempNum = 160;
        // Integer division truncates: 480 dpi gives 3 * 6 = 18 px, 240 dpi gives 1 * 6 = 6 px, and
        // anything under 160 dpi gives 0.
        int pixel = (dm.densityDpi / tempNum) * 6;

        // 取得問題圖片尺寸
        BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(R.mipmap.contact_02_02);
        // The margin is subtracted from the image's intrinsic pixel size, so at 480 dpi a 300 px
        // wide image yields a 282 px wide WebView.
        webViewPicQWidth = d.getIntrinsicWidth() - pixel;
        webViewPicQHeight = d.getIntrinsicHeight() - pixel;

        // 取得答案圖片尺寸
        BitmapDrawable d2 = (BitmapDrawable) getResources().getDrawable(R.mipmap.contact_03_02);
        webViewPicAWidth = d2.getIntrinsicWidth() - pixel;
        webViewPicAHeight = d2.getIntrinsicHeight() - pixel;

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Cancelling only goes through cancel(true), which dismisses the dialog; the crmHelper
        // request started above keeps running and its callback still arrives.
        progressDialog = ProgressDialog.show(context, "", "載入中", true, true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                cancel(true);
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Tolerates null and hidden dialogs so it can be called on every callback and on destroy
     * regardless of whether a dialog was ever shown.
     */
    void dismissProgressDialog(ProgressDialog progressDialog_) {
        if ((progressDialog_ != null) && progressDialog_.isShowing()) {
            progressDialog_.dismiss();
        }
    }

    @Override
    protected void onStart() {
        cf.startLog(CommandList.FlurryID);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // stopService is sent on stop only when cf does not report a move to a next page.
        if (!cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, pairing with the stopService sent unconditionally in onPause.
        cf.checkService();
    }

    @Override
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Without this the "all loaded" toast could still be on screen after the activity is gone.
        if (toastShow != null) {
            toastShow.cancel();
        }

        dismissProgressDialog(progressDialog);
        cf.stopIntent();

    }

    /**
     * Used by the dialogs' cancel listeners; whatever the flag, it only dismisses the current
     * dialog.
     */
    protected void cancel(boolean isCanceled) {
        dismissProgressDialog(progressDialog);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the dialog is showing only closes the dialog; otherwise back or home leaves
        // through goBack, and the key code handed to super is replaced by 7, so super never
        // receives the back or home code.
        if (progressDialog != null) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && progressDialog.isShowing()) {
                progressDialog.dismiss();
                cf.nslog("back");
            } else if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
                goBack();
                keyCode = 7;
            }
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            goBack();
            keyCode = 7;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens CRMMenu and finishes this activity, so the list is not left behind on the back stack.
     */
    private void goBack() {
        Intent intent = new Intent();
        intent.setClass(MsgList.this, CRMMenu.class);
        startActivity(intent);
        MsgList.this.finish();
    }

    public void goBackClick(View v) {
        goBack();
    }

    /**
     * Finishes this list; MsgListInsert returns by starting a fresh MsgList, which requests the
     * list again.
     */
    public void insertMsgClick(View v) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), MsgListInsert.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void callBackFunction(int what) {
        // Dismissed first for every code, including codes not handled below.
        dismissProgressDialog(progressDialog);

        switch (what) {
            // Both codes rebuild the adapter over the helper's current item list, so the whole
            // list is re-rendered after each page arrives.
            case 7007:
            case 7011:

                ListView lv_msgs = findViewById(R.id.lv_msgs);
                ArrayList<MsgListItem> inItems = shareInstance.crmHelper.getMsgListItems();
                lv_msgs.setAdapter(msgAdapter = new MsgAdapter(context, inItems));
                // 滑動未到底重新載入前顯示的item(上一頁最後的item)
                if (what == 7011) {
                    lv_msgs.setSelection(lastVisiblePosition);
                }

                // After 7007 a true load-finished flag is reset to false, so the next scroll to
                // the bottom starts a load-more instead of showing the "all loaded" toast.
                if (what == 7007) {
                    if (shareInstance.crmHelper.getMsgListIsLoadFinish()) {
                        shareInstance.crmHelper.setMsgListIsLoadFinish(false);
                    }
                }

                // A new listener replaces the previous one on each rebuild, so only one is ever
                // attached.
                lv_msgs.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // 當不滑動時
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // 判斷是否滑到listview的最底部
                            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                                // Example: with 20 rows the bottom is reached when the last
                                // visible position is 19, equal to count - 1; if more may exist, a
                                // dialog is shown and 20 more entries are requested, otherwise the
                                // toast is shown.
                                if (!shareInstance.crmHelper.getMsgListIsLoadFinish()) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    progressDialog = ProgressDialog.show(context, "", "加載中", true, true,
                                            new DialogInterface.OnCancelListener() {

                                                @Override
                                                public void onCancel(DialogInterface arg0) {
                                                    cancel(true);
                                                }
                                            });
                                    progressDialog.setCanceledOnTouchOutside(false);

                                    // Saved before the request so the 7011 rebuild can scroll back
                                    // to this row.
                                    lastVisiblePosition = view.getLastVisiblePosition();
                                    shareInstance.crmHelper.startToLoadMoreMsgList(20);

                                } else {
                                    if (toastShow == null) {
                                        toastShow = Toast.makeText(context, "全部資料已經加載完畢", Toast.LENGTH_SHORT);
                                    } else {
                                        toastShow.setText("全部資料已經加載完畢");
                                    }
                                    toastShow.show();
                                }
                            }
                        }

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                });
                break;

            case 7009:
                // Re-requests the list with the same arguments as onCreate.
                shareInstance.crmHelper.startToGetMsgList(1, 20);
                break;

            case 7000:
            case 7001:

                // The network alert is shown only while the load-finished flag is false; its
                // button just closes it.
                if (!shareInstance.crmHelper.getMsgListIsLoadFinish()) {
                    new AlertDialog.Builder(context).setTitle("網路問題").setMessage("目前無法取得資料，可能是網路問題，請檢查網路設定或是稍候再試。").setNegativeButton("確定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            }).setCancelable(false).show();
                }
                break;


        }
    }

    /**
     * Keeps the list reference it is given and inflates a fresh row on every getView call without
     * reusing convertView, so each row gets its own WebView and its own cover entry.
     */
    public class MsgAdapter extends BaseAdapter {
        private final ArrayList<MsgListItem> list;
        private final Context context;

        public MsgAdapter(Context context, ArrayList<MsgListItem> list) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The ID is simply the position.
            return arg0;
        }

        @Override
        public View getView(final int arg0, View arg1, ViewGroup arg2) {
            final MsgListItem msgListItem = list.get(arg0);
            View v = null;
            // Type 0 uses the question layout with a delete button, type 1 the answer layout, and
            // any other type the reply-button layout with no item data bound.
            if (msgListItem.getType() == 0) { //對應到後台 int 是 0

                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = li.inflate(R.layout.msglistitemq, null);
                TextView tv_questTitle = v.findViewById(R.id.tv_questTitle);
                final WebView wv_quest = v.findViewById(R.id.wv_quest);
                ImageButton ib_deleteMsg = v.findViewById(R.id.ib_deleteMsg);
                // The delete button carries the message ID as its tag and the row position as its
                // view ID; deleteMessageClick reads both back.
                ib_deleteMsg.setTag(msgListItem.getId());
                ib_deleteMsg.setId(arg0);

                ib_deleteMsg.setOnClickListener(deleteMessageClick);

                tv_questTitle.setText(msgListItem.getDate());

                // 設定問題圖片尺寸
                ViewGroup.LayoutParams param = wv_quest.getLayoutParams();
                param.height = webViewPicQHeight;
                param.width = webViewPicQWidth;
                wv_quest.setLayoutParams(param);

                // 載入內容
                Thread t1 = new Thread(new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {

                                // Relative references inside the item's HTML resolve against this
                                // base URL; the history URL is null.
                                wv_quest.loadDataWithBaseURL("http://203.0.113.10/health/", msgListItem.getContext(),
                                        "text/html", "utf-8", null);
                            }
                        });
                    }
                });
                t1.start();

                // 設定TAG
                wv_quest.setTag(String.valueOf(arg0));
                final View coverView = v.findViewById(R.id.cover);
                coverViewMap.put(String.valueOf(arg0), coverView);
                wv_quest.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // A second finish for the same tag finds no entry and does nothing.
                        View cover = coverViewMap.get(view.getTag());
                        if (cover != null) {
                            cover.setVisibility(View.GONE);
                            coverViewMap.remove(view.getTag());
                        }

                    }
                });

            } else if (msgListItem.getType() == 1) { //對應到後台 int 是 1

                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = li.inflate(R.layout.msglistitema, null);
                TextView tv_answerTitle = v.findViewById(R.id.tv_answerTitle);
                final WebView wv_answer = v.findViewById(R.id.wv_answer);

                tv_answerTitle.setText(msgListItem.getDate());

                // 設定答案圖片尺寸
                ViewGroup.LayoutParams param = wv_answer.getLayoutParams();
                // Answer rows use the sizes derived from the answer image in onCreate.
                param.height = webViewPicAHeight;
                param.width = webViewPicAWidth;
                wv_answer.setLayoutParams(param);

                // 載入內容
                Thread t1 = new Thread(new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                wv_answer.loadDataWithBaseURL("http://203.0.113.10/health/", msgListItem.getContext(),
                                        "text/html", "utf-8", null);
                            }
                        });
                    }
                });
                t1.start();

                // 設定TAG
                wv_answer.setTag(String.valueOf(arg0));

                final View coverView = v.findViewById(R.id.cover);
                // Same keying as the question branch: the WebView's position tag finds this cover
                // when the page finishes.
                coverViewMap.put(String.valueOf(arg0), coverView);

                wv_answer.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        View cover = coverViewMap.get(view.getTag());
                        if (cover != null) {
                            cover.setVisibility(View.GONE);
                            coverViewMap.remove(view.getTag());
                        }

                    }
                });

            } else {
                // Other types get only the inflated layout; nothing from the item is shown.
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = li.inflate(R.layout.msglistitemreplybtn, null);

            }
            return v;
        }
    }

    /**
     * Shared by all delete buttons: v.getId() is the row position used to look up the date in the
     * helper's list, and v.getTag() is the message ID; only the positive button starts the delete,
     * and the negative one does nothing.
     */
    private final View.OnClickListener deleteMessageClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            String delMsg = String.format("請問是否確定刪除%s的留言資訊?\n請注意，一旦刪除資料後就無法恢復，請小心使用本功能。",
                    shareInstance.crmHelper.getMsgListItems().get(v.getId()).getDate());
            new AlertDialog.Builder(context)
                    .setTitle("刪除留言")
                    .setMessage(delMsg)
                    .setPositiveButton("確定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {

                                    // 刪除資料
                                    shareInstance.crmHelper.startToDeleteMsgList((Long) v.getTag());

                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                }
            }).setCancelable(false).show();
        }
    };
}

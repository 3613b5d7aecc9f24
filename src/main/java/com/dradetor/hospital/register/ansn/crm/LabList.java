/*
 * Lists lab results one date at a time, using the date list and the per-date item map held by the
 * shared application's CRM helper. Rendering happens in callBackFunction. onCreate calls it with
 * 7006 to show the first date, and the same method handles the helper's later status codes,
 * including 7023, which opens LabReport once report text is present. Picking a date in
 * searchBarClick either renders the cached items at once or asks the helper to fetch them, and
 * historyIBOnClick asks it for all lab data. One ProgressDialog field covers each request and is
 * dismissed at the top of every callback.
 */
package com.dradetor.hospital.register.ansn.crm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.util.ArrayList;
import java.util.Locale;

public class LabList extends CommonFunctionCallBackActivity {
    private final Context context = this;
    private CommonFunction cf;
    private ApplicationShare shareInstance;

    /**
     * Clinic index from the intent extra, or the shared application value when the extra is
     * absent; it also picks the background image.
     */
    private int clinicID;
    /**
     * Header view added by the previous render, kept so the next render can remove it instead of
     * stacking a second header.
     */
    private View lastHeader;
    /**
     * Position in the helper's date list of the date being shown. It is 0, the first date, until
     * the user picks another in searchBarClick.
     */
    private int selectedDateIndex = 0;
    private LabsAdapter labsAdapter;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lablist);
        shareInstance = (ApplicationShare) getApplication();
        shareInstance.setCurrentActivity(this);
        // Renders from whatever the helper already holds for the first date, even though cf is not
        // built yet; the 7006 branch uses only shareInstance and views.
        callBackFunction(7006);

        // -1 marks a missing extra, as when LabReport returns here without one, so the shared
        // clinic ID is used instead.
        clinicID = getIntent().getIntExtra("clinic Index", -1);
        if (clinicID == -1) {
            clinicID = shareInstance.getClinicID();
        }
        cf = new CommonFunction(this.getClass().getSimpleName(), this, true,
                2036, 1100, clinicID);
        RelativeLayout rlBackground = findViewById(R.id.top);
        // Builds a one-based, two-digit mipmap name: clinicID 0 gives insidepages01 and clinicID
        // 11 gives insidepages12. getIdentifier returns 0 when no such resource exists.
        String identifier = String.format(Locale.US, "insidepages%02d", clinicID + 1);
        int resId = getResources().getIdentifier(identifier, "mipmap", getPackageName());
        rlBackground.setBackgroundResource(resId);
    }

    /**
     * Does nothing when the dialog is null or already hidden, so callers need not track whether
     * one was created or already closed.
     */
    void dismissProgressDialog(ProgressDialog targetProcessDialog) {
         if (targetProcessDialog != null) {
             if (targetProcessDialog.isShowing()) {
                 targetProcessDialog.dismiss();
             }
         }
    }

    @Override
    protected void onStart() {
        cf.startLog(CommandList.FlurryID);
        super.onStart();
    }

    // 當按下Home鍵或是鎖螢幕時會執行
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the service only when cf does not report a move to another page of the app.
        if (!cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
    }

    // 當離開此Activity時或是螢幕被遮住時會執行
    @Override
    protected void onPause() {
        // Sent on every pause, paired with checkService in onResume.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    // 離開這個Activity時會執行這裡
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog(progressDialog);
        cf.stopIntent();
    }

    /**
     * Cancel handler for the loading dialogs; it does not read the flag.
     */
    protected void cancel(boolean isShowLoggingHistory){
        dismissProgressDialog(progressDialog);
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // While a loading dialog is showing, back only closes it. Otherwise back or home leaves
        // for CRMMenu.
        if (progressDialog != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK && progressDialog.isShowing()) {
                progressDialog.dismiss();
                cf.nslog("back");
            } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                goBack();
                // Replacing the key code keeps super.onKeyDown from also acting on back or home.
                keyCode = KeyEvent.KEYCODE_0;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            goBack();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Starts CRMMenu and finishes this activity so that it does not stay on the back stack.
     */
    private void goBack() {
        Intent mIntent=new Intent();
        mIntent.setClass(this,CRMMenu.class);
        startActivity(mIntent);
        finish();
    }

    public void goBackClick(View view) {
        goBack();
    }

    @Override
    public void callBackFunction(int status){
        // Every status closes the loading dialog first, whichever request opened it.
        dismissProgressDialog(progressDialog);
        switch (status) {
        case 7000:
        case 7001:
            showAlertMessage("網路問題", "目前無法取得資料，可能是網路問題，請檢查網路設定或是稍候再試。");
            break;
        case 7006:{
            final ListView lv_labs = findViewById(R.id.lv_labs);
            // An empty map means there is nothing at all to show. This is a different case from
            // the selected date having no entry, which is checked below.
            if(shareInstance.crmHelper.getLabListDisplayItemsMap().size()==0){
                showAlertMessage("沒有資料", "目前沒有任何資料可以展示。");
                return;
            }
            // Looks up the items for the date at selectedDateIndex. For example, with dates [d0,
            // d1] and index 1, the list stored under d1 is shown.
            final String date = shareInstance.crmHelper.getLabAllDateList().get(selectedDateIndex);
            final ArrayList<LabListDisplayRSItem> labListDisplayItem = shareInstance.crmHelper.getLabListDisplayItemsMap().get(date);
            if (labListDisplayItem == null) {
                showAlertMessage("網路問題", "目前無法取得資料，可能是網路問題，請檢查網路設定或是稍候再試。");
                return;
            }

            // View changes are posted with runOnUiThread so this works whichever thread delivers
            // the callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final TextView ib_searchBar = findViewById(R.id.ib_searchBar);
                    ib_searchBar.setText(shareInstance.crmHelper.getLabAllDateList().get(selectedDateIndex));
                    View view = getLayoutInflater().inflate(R.layout.lablist_header, null);

                    // Removing the previous header first keeps exactly one header above the list
                    // across repeated renders.
                    if (lastHeader != null) {
                        lv_labs.removeHeaderView(lastHeader);
                    }

                    lastHeader = view;
                    // The header is not selectable. A fresh adapter replaces the old one rather
                    // than updating it.
                    lv_labs.addHeaderView(view, null, false);
                    labsAdapter = new LabsAdapter(context, labListDisplayItem);
                    lv_labs.setAdapter(labsAdapter);
                }
            });
            break;
        }


        case 7023:

            // Opens the report only when the helper holds non-empty report text. LabReport reads
            // that text from the helper itself, so only the clinic index is passed.
            if (TextUtils.isEmpty(shareInstance.crmHelper.getLabReportReturnData())) {
                showAlertMessage("沒有資料", "目前沒有任何資料可以展示。");
                return;
            }
            Intent mIntent = new Intent();
            mIntent.putExtra("clinic Index",this.clinicID);
            mIntent.setClass(context, LabReport.class);
            startActivity(mIntent);
            finish();
            //打開報表
            break;

        }

    }

    /**
     * Builds a non-cancelable alert with one confirm button and shows it on the UI thread, so
     * callbacks from any thread can use it.
     */
    private void showAlertMessage(String title, String subTitle) {
        final AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
        MyAlertDialog.setTitle(title);
        MyAlertDialog.setMessage(subTitle);
        MyAlertDialog.setNeutralButton("確定", null);
        MyAlertDialog.setCancelable(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyAlertDialog.show();
            }
        });
    }

    /**
     * Shows a cancelable loading dialog, then asks the helper for all lab data. The dialog stays
     * until callBackFunction or cancel closes it.
     */
    public void historyIBOnClick(View view) {
        progressDialog = ProgressDialog.show(context, "", "加載中", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        // Outside taps are ignored, so only back or a callback ends the wait.
        progressDialog.setCanceledOnTouchOutside(false);
        shareInstance.crmHelper.startToGetLabAll();
    }


    public void searchBarClick(View otherView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final TextView ib_searchBar = findViewById(R.id.ib_searchBar);
        // The choices are the helper's date strings in list order, so the picked position matches
        // the index that callBackFunction reads.
        final String[] items = shareInstance.crmHelper.getLabAllDateList().toArray(new String[0]);
        builder.setTitle("請選擇日期");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int item) {
                selectedDateIndex = item;
                progressDialog = ProgressDialog.show(context, "", "加載中", true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
                progressDialog.setCanceledOnTouchOutside(false);
                // A date already in the map renders at once through callBackFunction(7006), which
                // also closes the dialog just opened. Any other date is fetched by its string.
                if(shareInstance.crmHelper.getLabListDisplayItemsMap().get(items[item])!=null) {
                    callBackFunction(7006);
                }
                else{
                    shareInstance.crmHelper.startToGetLabDataWithDate(items[item]);
                }
                // The search bar shows the picked date at once, before any fetched data arrives.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ib_searchBar.setText(items[item]);
                    }
                });
            }
        });
        builder.create().show();
    }


    /**
     * Adapter over the display items for one date. Each row is inflated anew on every call,
     * without reusing convertView.
     */
    public class LabsAdapter extends BaseAdapter {
        private final ArrayList<LabListDisplayRSItem> list;
        private final Context context;

        public LabsAdapter(Context context, ArrayList<LabListDisplayRSItem> list) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int index) {
            return list.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LabListDisplayRSItem item = list.get(position);
            // type 0 is a lab result row, anything else is a section title
            if (item.getType() != 0) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.lablisttitleitem, null, false);
                TextView textView = rowView.findViewById(R.id.tv_mainTitle);
                textView.setText(item.getTitle());
                return rowView;
            } else {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.lablistitem, null, false);

                TextView labTitle = rowView.findViewById(R.id.tv_labTitle);
                TextView labResultValue = rowView.findViewById(R.id.tv_labResultValue);
                ViewGroup refLL = rowView.findViewById(R.id.refLL);
                TextView labRefValue = rowView.findViewById(R.id.tv_labRefValue);

                labTitle.setText(item.getTitle());
                labResultValue.setText(item.getResultValue());

                // Reference values appear only when the item asks for them. The result is then
                // white inside the range and red outside it, while rows without a reference keep
                // the layout's own color.
                if (item.isShowRef()) {
                    refLL.setVisibility(View.VISIBLE);
                    labRefValue.setText(item.getRefValue());
                    if (item.isInRange()) {
                        labResultValue.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        labResultValue.setTextColor(Color.parseColor("#FF0000"));
                    }
                } else {
                    refLL.setVisibility(View.GONE);
                    labRefValue.setText("");
                }

                return rowView;
            }
        }
    }
}

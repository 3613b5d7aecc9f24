/*
 * Menu screen that fetches report data for one patient and opens the matching report screen.
 * onCreate resolves the clinic index, builds the CommonFunction helper, sets the top image and
 * decodes the identity item from a JSON extra. choiceMenuClick puts a new helper on the shared
 * application object, starts a fetch with the identity's chart number and a stored memo, and shows
 * a progress cover. On a successful callback it opens ReportList or DMReportTable, which read from
 * the shared application object; on failure it shows a no-data alert. The lifecycle callbacks
 * forward to cf as in the report list screen.
 */
package com.dradetor.hospital.register.ansn.report;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.CheckIdentityItem;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.DMReportHelper;
import com.dradetor.mobile.register.common.libary.subfunction.ReportHelper;
import com.google.gson.Gson;

import java.util.Locale;

public class ReportMenu extends CommonFunctionCallBackActivity {
    /**
     * Intent key for the identity JSON; choiceMenuClick spells out the same string when forwarding
     * to DMReportTable.
     */
    public static final String CHECK_IDENTITY_ITEM = "check identity item";

    private final Context context = this;
    private ApplicationShare shareInstance;
    private int clinicID;
    private CommonFunction cf;
    /**
     * Read in choiceMenuClick for the chart number, so both buttons need it to be non-null.
     */
    private CheckIdentityItem checkIdentityItem;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.report_menu);

        shareInstance = (ApplicationShare) getApplication();
        shareInstance.setCurrentActivity(this);

        Intent intent = getIntent();
        // -1 means no index was passed, and the app-wide clinic ID is used instead.
        clinicID=intent.getIntExtra("clinic Index",-1);
        if(clinicID == -1) clinicID=shareInstance.getClinicID();
        cf = new CommonFunction(getClass().getSimpleName(), this, true, 2036, 1100, clinicID);

        ImageView topImage = findViewById(R.id.topImage);
        // The two literals join into the same name pattern used by ReportList: clinicID 2 gives
        // "insidepages03".
        String picString = String.format(Locale.TAIWAN, "i" +
                "nsidepages%02d", clinicID + 1);
        int id = getResources().getIdentifier(picString, "mipmap", this.getPackageName());
        topImage.setBackgroundResource(id);

        String json = intent.getStringExtra(CHECK_IDENTITY_ITEM);
        // When the extra is absent, Gson returns null for a null string, leaving checkIdentityItem
        // null.
        checkIdentityItem=new Gson().fromJson(json,CheckIdentityItem.class);


    }

    private void showCover(String title, String msg) {
        hideCover();
        progressDialog = ProgressDialog.show(this, title, msg, true, false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void hideCover() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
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


        if (!cf.isGoToNextPage()) {

            cf.sendMessageToService(CommandPool.stopService);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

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

        cf.stopIntent();
    }

    /**
     * 按照Android鍵的動作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                finish();
                // 已自行處理，改傳其他鍵碼給父類別以略過預設的返回動作
                keyCode = KeyEvent.KEYCODE_0;
                break;
        }

        return super.onKeyDown(keyCode, event);
    }


    public void choiceMenuClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.ib_report) {
            showCover("", "載入中");
            // A new helper replaces any earlier one before the fetch; ReportList later reads its
            // lists from this shared field.
            shareInstance.reportHelper = new ReportHelper();
            shareInstance.reportHelper.getData(clinicID, checkIdentityItem.getCHART_NO(), shareInstance.getMemo("labitem"), new ReportHelper.Callback() {
                @Override
                public void result(boolean result) {
                    // The cover is hidden before branching, so the alert or the next screen is not
                    // left under the progress dialog.
                    hideCover();
                    if (result) {
                        Intent intent = new Intent();
                        intent.putExtra("clinic Index", clinicID);
                        intent.setClass(context, ReportList.class);
                        startActivity(intent);
                    } else {
                        showAlertMessage("沒有資料", "目前沒有任何資料可以展示。");
                    }
                }
            });
        } else if (viewId == R.id.ib_dmreport) {
            showCover("", "載入中");
            // This branch follows the same pattern with its own helper, memo key and target
            // screen.
            shareInstance.dmReportHelper = new DMReportHelper();
            shareInstance.dmReportHelper.getData(clinicID, checkIdentityItem.getCHART_NO(),
                    shareInstance.getMemo("dmReportSortInfoItemListV2"), new DMReportHelper
                            .Callback() {

                        @Override
                        public void result(boolean result) {
                            if (result) {
                                Intent intent = new Intent();
                                intent.putExtra("clinic Index", clinicID);
                                // The identity is encoded back to JSON under the key that onCreate
                                // reads, so the next screen gets the same patient.
                                intent.putExtra("check identity item", new Gson().toJson
                                        (checkIdentityItem));
                                intent.setClass(context, DMReportTable.class);
                                startActivity(intent);
                            } else {
                                showAlertMessage("沒有資料", "目前沒有任何資料可以展示。");
                            }
                            // Here the cover is hidden only after the screen has been started or
                            // the alert shown; hideCover closes only the progress dialog, so the
                            // alert stays.
                            hideCover();
                        }
                    });
        }
    }

    public void goBackClick(View view) {
        finish();
    }


    /**
     * 跳出只有確定的AlertDialog，扣住背景事件。
     *
     * @param title   為Dialog的標題
     * @param message 為Dialog的內容
     */
    private void showAlertMessage(String title, String message) {
        // Uses the framework AlertDialog, whereas ReportList builds its alerts with the androidx
        // one.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton("確定", null);
        builder.setCancelable(false);
        builder.show();

    }


}

/*
 * Handles a pending refill-prescription push for the logged-in member: it takes the push item held
 * on the application object, checks it against the member's ID and birthday, and asks RFHelper for
 * that user's refillable prescriptions. If the pushed prescription number is among the results, it
 * opens RFList with the user and that single prescription as JSON extras and closes itself.
 * Otherwise it shows an alert whose OK button closes the screen. The screen finishes at once when
 * no member is verified, no push item is waiting, or the push belongs to someone else.
 */
package com.dradetor.hospital.register.ansn.rf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.member.MemberItem;
import com.dradetor.mobile.member.tool.MemberManager;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.RFPrescriptionItem;
import com.dradetor.mobile.register.common.libary.data.RFPushItem;
import com.dradetor.mobile.register.common.libary.data.RFUserItem;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.RFHelper;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens only to process a push, so every path through onCreate ends in finish(), either at once or
 * after an alert or a hand-off to RFList.
 */
public class RFPushActivity extends CommonFunctionCallBackActivity {

    /**
     * Intent extra key read from this screen's launch intent and passed on unchanged to RFList.
     */
    public static final String IsFromMember = "Is From Member";

    private CommonFunction cf;
    private final Context context = this;
    /**
     * Loading dialog created by showCover and closed by hideCover.
     */
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rf_push);

        ApplicationShare applicationShare = (ApplicationShare) this.getApplication();
        // -1 is the "not supplied" marker, which makes the code fall back to the index saved in
        // shared preferences.
        int _clinic_Index = getIntent().getIntExtra("clinic Index", -1);
        if (_clinic_Index == -1) {
            _clinic_Index = new SharedPerferenceHelper(this, "clinicIndex").getIntData("clinic Index");
        }
        // The numeric arguments are passed through as given; cf is used later by the lifecycle
        // methods and by the hand-off to RFList.
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2039, 1100, _clinic_Index);

        // Both conditions are needed: a verified member to compare against, and a pending push
        // item to act on.
        if (MemberManager.getInstance().isMemberVerification() && applicationShare.rfPushItem != null) {
            RFPushItem rfPushItem = new RFPushItem(applicationShare.rfPushItem);
            // Clearing the shared reference means a push is handled only once; reopening the
            // screen finds null and finishes.
            applicationShare.rfPushItem = null;
            MemberItem memberItem = MemberManager.getInstance().getMemberItem();
            // The push is acted on only when both its ID number and birthday match the member
            // currently logged in.
            if (memberItem.getIdNo().equals(rfPushItem.getIdNo()) && memberItem.getBirthday().equals(rfPushItem.getBirthday())) {
                RFUserItem rfUserItem = new RFUserItem();
                rfUserItem.setUserid(rfPushItem.getIdNo());
                // The query uses the birthday converted by toCommonEraBirthday instead of the
                // push's raw birthday string.
                rfUserItem.setBirthdate(rfPushItem.toCommonEraBirthday());

                showCover("資料加載中，請請候。");

                // The callback arrives later, so each branch must close the cover itself: the
                // empty-result branch does so before returning, and the others do so at the end.
                RFHelper.getRefillablePrescriptions(MemberManager.getInstance().getConfigItem(), rfUserItem, new RFHelper.RFHelperCallback() {
                    @Override
                    public void getRefillablePrescriptionsDidFinish(boolean success, String msg, RFUserItem userItem, List<RFPrescriptionItem> prescriptionList) {
                        if (success) {
                            List<RFPrescriptionItem> rfPrescriptionQueryItemList = new ArrayList<>();
                            // Keeps at most one prescription, the first whose number equals the
                            // pushed number, and stops scanning there.
                            for (RFPrescriptionItem rfPrescriptionItem : prescriptionList) {
                                if (rfPushItem.getPrescriptionNo().equals(rfPrescriptionItem.getsPrescriptionNo())) {
                                    rfPrescriptionQueryItemList.add(rfPrescriptionItem);
                                    break;
                                }
                            }
                            // The cover is closed here because the return below skips the
                            // hideCover call at the end of the callback.
                            if (rfPrescriptionQueryItemList.size() == 0) {
                                hideCover();
                                showAlertMessage("沒有可預約的慢箋");
                                return;
                            } else {
                                Gson gson = new Gson();
                                Intent intent = new Intent();
                                // NO_HISTORY keeps RFList off the back stack once the user leaves
                                // it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.setClass(context, RFList.class);
                                intent.putExtra("Patient Data", gson.toJson(userItem));
                                intent.putExtra("Prescription Query Data", gson.toJson(rfPrescriptionQueryItemList));
                                // Defaults to false when this screen was launched without the
                                // flag.
                                intent.putExtra(IsFromMember, getIntent().getBooleanExtra(IsFromMember, false));
                                // Cleared before the hand-off so that onStop does not send
                                // stopService while RFList takes over.
                                cf.setGoToNextPage(false);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // The failure message comes from RFHelper, and the alert's OK button
                            // closes this screen.
                            showAlertMessage(msg);
                        }
                        // Reached on failure and after RFList has started, so the cover never
                        // outlives the callback.
                        hideCover();
                    }
                });
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Builds a non-cancelable dialog with a spinner beside the given text and keeps it in
     * progressDialog so hideCover can dismiss it.
     */
    private void showCover(String title) {
        LinearLayout.LayoutParams params;

        LinearLayout coverlinear = new LinearLayout(context);
        coverlinear.setOrientation(LinearLayout.HORIZONTAL);
        coverlinear.setPadding(30, 30, 30, 30);
        coverlinear.setGravity(Gravity.START);

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        coverlinear.setLayoutParams(params);

        // Uses the same params object as the container; the text below gets a fresh one.
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setPadding(0, 0, 30, 0);
        progressBar.setLayoutParams(params);

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        TextView tvText = new TextView(context);
        tvText.setText(title);
        tvText.setTextColor(Color.parseColor("#000000"));
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvText.setLayoutParams(params);

        coverlinear.addView(progressBar);
        coverlinear.addView(tvText);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setView(coverlinear);

        progressDialog = builder.create();
        progressDialog.show();

        // The window size is changed after show() so that wrap-content replaces the dialog's
        // default width.
        if (progressDialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(progressDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            progressDialog.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Does nothing when no cover was ever created or when it has already been dismissed.
     */
    private void hideCover() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Non-cancelable, and its only button finishes the activity, so every alert shown here ends
     * this screen.
     */
    private void showAlertMessage(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("");
        dialog.setMessage(msg);
        dialog.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void returnSelectPage() {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service check runs in both onStart and onResume, so it repeats on each return to the
        // foreground.
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends stopService only when cf reports a move to a next page; the hand-off to RFList
        // clears that flag beforehand.
        if (cf.isGoToNextPage()) {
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
        // Sent before super.onPause, and on every pause whatever the next-page flag says.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            // Home and Back both close the screen; the key code is then replaced with KEYCODE_0 so
            // the superclass does not act on Back a second time.
            case KeyEvent.KEYCODE_BACK:
                returnSelectPage();
                keyCode = KeyEvent.KEYCODE_0;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        // After the base class handles the restart callback, this screen closes.
        returnSelectPage();
    }
}

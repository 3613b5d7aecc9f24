/*
 * Screen where a patient enters an ID number and birthday, then runs a refillable-prescription
 * query and hands the results to RFList. When a verified member is signed in, both fields are
 * filled from the member record; otherwise two input dialogs fill them. The patientItem field
 * carries those values from the dialogs to the query button, and the clear button replaces it. The
 * progressDialog field is shared: it is first shown while the memo WebView loads, then replaced by
 * the query cover, and each path dismisses whichever dialog it currently holds.
 */
package com.dradetor.hospital.register.ansn.rf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.library.helper.InputHelper;
import com.dradetor.mobile.member.tool.MemberManager;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.RFPrescriptionItem;
import com.dradetor.mobile.register.common.libary.data.RFUserItem;
import com.dradetor.mobile.register.common.libary.subfunction.RFHelper;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;

public class RFDataInput extends CommonFunctionCallBackActivity {
    private final Context context = this;
    private CommonFunction cf;
    /**
     * Values sent to the query; rebuilt empty by the clear button, so this field must not be
     * cached elsewhere.
     */
    private RFUserItem patientItem;
    private  RelativeLayout base;
    /**
     * Reassigned by showCover, so it refers to the loading dialog only until the first query
     * starts.
     */
    private ProgressDialog progressDialog;
    private WebView memoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rf_data_input);
        
        Intent intent = this.getIntent();
        // A missing extra falls back to the stored index, so the screen can be reopened without
        // the launching intent supplying it.
        int clinicIndex = intent.getIntExtra("clinic Index", -1);
        if(clinicIndex==-1) {
            SharedPerferenceHelper sph = new SharedPerferenceHelper(RFDataInput.this, "clinicIndex");
            clinicIndex = sph.getIntData("clinic Index");
        }
        cf = new CommonFunction(getClass().getSimpleName(), context,false,2038,1100,clinicIndex);
        RelativeLayout top = findViewById(R.id.top);
        // The header image name is built from the one-based clinic number, e.g. index 0 gives
        // "insidepages01" in the mipmap resources.
        String picName = String.format(Locale.TAIWAN, "insidepages%02d", clinicIndex+1);
        top.setBackgroundResource(getResources().getIdentifier(picName, "mipmap", getPackageName()));
        
        base = findViewById(R.id.base);
        patientItem = new RFUserItem();
        if (MemberManager.getInstance().isMemberVerification()) {
            String id = MemberManager.getInstance().getMemberItem().getIdNo();
            Button idBtn = findViewById(R.id.idBtn);
            idBtn.setText(id);
            patientItem.setUserid(id);
            // Member birthday is stored as ROC year (3 digits) + month + day
            String birthday = MemberManager.getInstance().getMemberItem().getBirthday();
            String sYear = birthday.substring(0,3);
            String sMonth = birthday.substring(3,5);
            String sDay = birthday.substring(5,7);
            Button birthdayBtn = findViewById(R.id.birthdayBtn);
            birthdayBtn.setText(MemberManager.getInstance().getMemberItem().getBirthdayCH());

            // Converts to a Gregorian yyyyMMdd string by adding 1911 to the year, e.g. "0850312"
            // gives 85+1911=1996 and so "19960312". The substring calls require at least seven
            // characters.
            patientItem.setBirthdate(String.format(Locale.TAIWAN, "%d%02d%02d",Integer.parseInt(sYear)+1911,Integer.parseInt(sMonth),Integer.parseInt(sDay)));
        }
        // Cancelling this loading dialog goes through cancel, which also pauses the WebView before
        // leaving the screen.
        progressDialog = ProgressDialog.show(context, "", "載入中...", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                RFDataInput.this.cancel(true);
            }
        });

        progressDialog.setCanceledOnTouchOutside(false);


        memoView = findViewById(R.id.memoView);
        memoView.getSettings().setJavaScriptEnabled(true);
        memoView.setWebViewClient(new MyWebViewClient());
         memoView.loadUrl("https://cdn.example/team/clinic/clinic_rp.html");
    }
    
    public void returnToMenu(View v) {
        returnSelectPage();
    }
    private void returnSelectPage(){
        this.finish();
    }
    @Override
    protected void onStart() {
        super.onStart();
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
        
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Unlike onPause, the stop message is sent here only when the page is moving on to another
        // screen.
        if (cf.isGoToNextPage()) 
            cf.sendMessageToService(CommandPool.stopService);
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
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back and Home both close the screen. The code is swapped for KEYCODE_0 so that super
        // does not also run its own Back handling on the same key press.
        if (keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME){
            keyCode = KeyEvent.KEYCODE_0;
            returnSelectPage();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void callBackFunctionRestart(){
        super.callBackFunctionRestart();
        returnSelectPage();
    }

    private void showCover(String msg){
        // Cancelling the cover abandons the query and closes the screen.
        progressDialog = ProgressDialog.show(context, "", msg, true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                returnSelectPage();
            }
        });

        progressDialog.setCanceledOnTouchOutside(false);
    }
    private void hideCover(){
        if(progressDialog!=null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
    /**
     * Dispatches on the numeric view tag: 1 runs the query and 2 clears the input. Other numbers
     * do nothing, and a non-numeric tag throws NumberFormatException.
     */
    public void allFunctionkButtonlistener(View p) {
        String tag = p.getTag().toString();
        String alertMessage="";
        switch(Integer.parseInt(tag)){
            case 1: {
                // Only the first missing field is reported: the ID is checked before the birthday.
                if(TextUtils.isEmpty(patientItem.getUserid()))
                    alertMessage = "請輸入身分證字號";
                else if(TextUtils.isEmpty(patientItem.getBirthdate()))
                    alertMessage = "請選擇生日";

                if(alertMessage.length()>0) {
                    showAlertMessage(alertMessage);
                    return;
                }
                showCover("慢箋查詢進行中，請稍候");

                RFHelper.getRefillablePrescriptions(MemberManager.getInstance().getConfigItem(), patientItem, new RFHelper.RFHelperCallback() {
                    @Override
                    public void getRefillablePrescriptionsDidFinish(boolean success, String alertMessage, RFUserItem userItem, List<RFPrescriptionItem> prescriptionQueryData) {
                        // On success the user and prescription data go to RFList as JSON strings,
                        // and this screen finishes so Back from the list does not return here.
                        // hideCover runs on both paths.
                        if(success) {
                            Gson gson = new Gson();
                            Intent i = new Intent();
                            i.setClass(context, RFList.class);
                            i.putExtra("Patient Data", gson.toJson(userItem));
                            i.putExtra("Prescription Query Data", gson.toJson(prescriptionQueryData));
                            startActivityForResult(i, 0);
                            finish();
                        }else{
                            showAlertMessage(alertMessage);
                        }
                        hideCover();


                    }
                });
                break;
            }
            case 2: {
                // Clear the ID and birthday buttons (tags 1001 and 1002)
                for(int i=0;i<2;i++){
                    Button b = (Button)base.findViewWithTag(String.valueOf(1001+i));
                    b.setText("");
                }
                // The fresh item also drops any ID and birthday filled in from the member record,
                // so the query button will then ask for them again.
                patientItem = new RFUserItem();
                break;
            }
        }
    }

    public void inputDataDialog(View view){
        // Tag 1001 opens text entry for the ID and tag 1002 opens the birthday picker. Each
        // callback writes to the button and to patientItem.
        switch (Integer.parseInt(view.getTag().toString())){
            case 1001:
                final Button button = (Button)view;
                InputHelper.getInstance().inputText(context,button , "請輸入身分證字號", 10, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button sourceButton, String result) {
                        // The ID is upper-cased before it is both shown and stored, so the value
                        // sent to the query matches what the user sees.
                        result = result.toUpperCase();
                        sourceButton.setText(result);
                        patientItem.setUserid(result);
                    }
                });
                break;
            case 1002:
                InputHelper.getBirthdayTW(context, (Button)view, new InputHelper.BirthdayTWCallback() {
                    @Override
                    public void inputCompletion(String normal, String year, String month, String day) {
                        ((Button)view).setText(day);
                        // The birthday is stored in the picker's normal form, while the button
                        // shows a separate value.
                        patientItem.setBirthdate(normal);
                    }
                });
                break;

        }
    }

    private void showAlertMessage(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("");
        dialog.setMessage(msg);
        dialog.setNeutralButton("確定", null);
        dialog.show();
    }
    /**
     * Reached from the loading dialog's cancel listener; the boolean argument is not used.
     */
    protected void cancel(boolean b) {
        progressDialog.dismiss();
        memoView.onPause();
        RFDataInput.this.returnSelectPage();
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps every link inside the WebView instead of handing it to another
            // app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Dismisses whatever dialog the shared field holds when the page finishes, whether
            // that is the loading dialog or a query cover shown since.
            if(progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

}

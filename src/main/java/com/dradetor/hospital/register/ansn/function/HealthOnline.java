/*
 * Shows a web page inside the clinic's themed screen. onCreate reads the clinic index from the
 * intent, sets the header image for that clinic, and loads the URL held under the "health" memo of
 * the shared application object into a JavaScript-enabled WebView. A cancelable progress dialog
 * covers the load: MyWebViewClient dismisses it when a page finishes, and cancelling it leaves the
 * screen. Exits through the return button, back or home go through returnSelectPage, which sets
 * the next-page flag so onStop skips its extra stop message. The CommonFunction built first in
 * onCreate carries the service check, logging and stop messages used by the lifecycle callbacks.
 */
package com.dradetor.hospital.register.ansn.function;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.util.Locale;

public class HealthOnline extends CommonFunctionCallBackActivity {
    private ProgressDialog progressDialog;
    final Context context = this;

    private int clinicID;
    private ApplicationShare share;
    private int nowShowIndex;
    CommonFunction commonFunction;
    private int allItems[];

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        share = (ApplicationShare) getApplication();

        // A missing extra gives -1, which later becomes the resource name insidepages00.
        this.clinicID = getIntent().getIntExtra("clinic Index", -1);
        commonFunction=new CommonFunction(getClass().getSimpleName(),this,false,
                9007,
                1100,
                this.clinicID);

        // Must run before setContentView, since the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);

        RelativeLayout topview=findViewById(R.id.top);
        // The index is shifted by one and zero-padded: clinicID 0 gives insidepages01, clinicID 11
        // gives insidepages12. If no mipmap has that name, getIdentifier returns 0 and the
        // background is cleared.
        String resName=String.format(Locale.US,"insidepages%02d",clinicID+1);
        int currentRes=getResources().getIdentifier(resName,"mipmap", getPackageName());
        topview.setBackgroundResource(currentRes);

        ImageButton retView=findViewById(R.id.ret);
        retView.setOnClickListener(returnToLastPage);

        commonFunction.startLog(CommandList.FlurryID);
        commonFunction.checkService();

        // Can be cancelled by the back key but not by touching outside; cancelling leaves the
        // activity through cancel.
        progressDialog = ProgressDialog.show(context, "", "載入中...", true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
        progressDialog.setCanceledOnTouchOutside(false);

        WebView myWebView = findViewById(R.id.base);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebViewClient(new MyWebViewClient());

        // The page address is whatever the shared application object holds under the health key.
        myWebView.loadUrl(share.getMemo("health"));

    }

    /**
     * Dismisses the dialog before finishing so it is not left attached to a finishing activity;
     * the boolean argument is not read.
     */
    protected void cancel(boolean bun){
        progressDialog.dismiss();
        returnSelectPage();
    }

    private class MyWebViewClient extends WebViewClient{
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon){
            super.onPageStarted(view, url, favicon);

        }
        @Override
        public void onPageFinished(WebView view, String url){
            super.onPageFinished(view, url);

            // onPageFinished can fire for each page loaded, and the dialog may already be gone
            // after a cancel, so only a showing dialog is dismissed.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            // Returning false keeps every followed link inside this WebView instead of handing it
            // to another app.
            return false;

        }
    }

    @Override
    protected void onResume() {
        commonFunction.checkService();
        super.onResume();
    }


    @SuppressWarnings("static-access")
    @Override
    public void callBackFunctionRestart(){
        super.callBackFunctionRestart();
        // Setting the flag before finishing makes onStop skip its own stop message.
        if(commonFunction!=null)
            commonFunction.setGoToNextPage(true);
        this.finish();
    }
    private final View.OnClickListener returnToLastPage=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            returnSelectPage();
        }
    };

    private void initPage(int index){

    }
    private void returnSelectPage(){
        commonFunction.setGoToNextPage(true);
        this.finish();
    }
    private final View.OnClickListener showPage=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int newShow=Integer.parseInt(view.getTag().toString());
            if(nowShowIndex!=newShow){
                ImageButton imageButton=findViewById(allItems[nowShowIndex-1]);
                imageButton.setSelected(false);

                nowShowIndex=Integer.parseInt(view.getTag().toString());
                imageButton=(ImageButton)view;
                imageButton.setSelected(true);

                initPage(nowShowIndex);
            }
        }
    };

    @Override
    protected void onPause() {
        // A stop message goes out on every pause; onStop repeats it only when the next-page flag
        // is unset.
        commonFunction.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }
    @Override
    protected void onStop() {
        if(!commonFunction.isGoToNextPage())
            commonFunction.sendMessageToService(CommandPool.stopService);
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        commonFunction.stopIntent();
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            // hand a neutral key to the default handling instead
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }
}

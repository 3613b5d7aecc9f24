/*
 * Shows the helper's stored lab report data in a WebView by inserting it into an HTML template
 * from the app assets. onCreate opens a loading dialog before loading the page, and the WebView
 * client closes it once the page finishes. Cancelling the dialog, the return button, back and home
 * all go back to LabList. Service start and stop messages follow the activity lifecycle as in
 * LabList.
 */
package com.dradetor.hospital.register.ansn.crm;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class LabReport extends CommonFunctionCallBackActivity {

    private final Context context = this;
    private ApplicationShare shareInstance;
    private CommonFunction cf;

    private ProgressDialog progressDialog;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lab_report);
        shareInstance = (ApplicationShare) getApplication();
        shareInstance.setCurrentActivity(this);
        // LabList passes the clinic index. Without it the value is -1, which still forms a
        // background name, insidepages00.
        int clinicID = getIntent().getIntExtra("clinic Index", -1);
        cf = new CommonFunction(this.getClass().getSimpleName(), this, true,
                2036, 1100, clinicID);

        RelativeLayout rlBackground = findViewById(R.id.top);
        String identifier = String.format(Locale.US, "insidepages%02d", clinicID + 1);
        int resId = getResources().getIdentifier(identifier, "mipmap", getPackageName());
        rlBackground.setBackgroundResource(resId);

        final ImageButton return_btn = findViewById(R.id.ret);
        return_btn.setOnClickListener(returnToLastPage);

        cf.startLog(CommandList.FlurryID);
        cf.checkService();

        // Back while the dialog is open cancels it, and cancel then returns to LabList.
        progressDialog = ProgressDialog.show(context, "", "載入中...", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        rlBackground.setVisibility(View.VISIBLE);
        // In landscape the top bar with the background image is hidden.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            rlBackground.setVisibility(View.GONE);
        }
        startLoadWeb();
    }

    private void startLoadWeb() {
        WebView webView = findViewById(R.id.base);
        // String.replace swaps every ##myData## marker in the template for the report text.
        String html = loadStringFromAssets("examination_history.html").replace("##myData##", shareInstance.crmHelper.getLabReportReturnData());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        // The asset base URL makes relative paths in the template resolve against the app's assets
        // folder.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
    }


    /**
     * Reads an asset as UTF-8 line by line. readLine drops the line breaks, so the file comes back
     * joined into one line, and an I/O failure returns null.
     */
    private String loadStringFromAssets(String fileName) {
        String ret = null;
        try {
            StringBuilder buf = new StringBuilder();
            AssetManager assetManager = getAssets();
            InputStream json = assetManager.open(fileName);
            BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
            ret = buf.toString();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Closes the loading dialog and returns to LabList; the flag is not read.
     */
    protected void cancel(boolean isShowLoggingHistory) {
        progressDialog.dismiss();
        returnSelectPage();
    }

    private View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    /**
     * Starts LabList without the clinic extra, so LabList falls back to the shared clinic ID, and
     * finishes this activity.
     */
    private void returnSelectPage() {
        Intent mIntent = new Intent();
        mIntent.setClass(this, LabList.class);
        startActivity(mIntent);
        finish();
    }

    @Override
    protected void onStart() {
        cf.startLog(CommandList.FlurryID);
        super.onStart();
    }

    // 當按下Home鍵或是鎖螢幕時會執行
    @Override
    protected void onStop() {
        if (!cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        cf.checkService();
        super.onResume();
    }

    // 當離開此Activity時或是螢幕被遮住時會執行
    @Override
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    // 離開這個Activity時會執行這裡
    @Override
    protected void onDestroy() {
        // Closes the dialog only if it exists and is still showing when the activity is destroyed.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        cf.stopIntent();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home leave for LabList. Replacing the key code keeps super.onKeyDown from also
        // acting on them.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Closes the loading dialog once the page has loaded. The isShowing check skips a
            // dialog already closed by cancel.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load navigations itself instead of handing them to
            // another app.
            return false;
        }
    }

}

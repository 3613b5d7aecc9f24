/*
 * Shows an examination history page in a WebView, built from a local HTML asset. The asset's data
 * marker is filled with the history data held by the shared application's reportHelper. onCreate
 * reads the clinic index, picks the header background for that clinic, and shows a loading dialog.
 * The MyWebViewClient closes the dialog when the page finishes. Lifecycle methods start logging
 * and send check or stop messages to the service through CommonFunction; Back or Home finishes the
 * activity.
 */
package com.dradetor.hospital.register.ansn.report;

import android.app.ProgressDialog;
import android.content.Context;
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

public class ReportHistory extends CommonFunctionCallBackActivity {
    private ApplicationShare shareInstance;
    private final Context context = this;
    private CommonFunction cf;
    private ProgressDialog progressDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.report_history);
        shareInstance = (ApplicationShare) getApplication();
        shareInstance.setCurrentActivity(this);

        // Falls back to -1 when the intent has no clinic index.
        int clinicID = getIntent().getIntExtra("clinic Index",-1);
        cf = new CommonFunction(getClass().getSimpleName(),this,
                true,2036, 1100, clinicID);

        //因應介面不同所做的conmfigure
        RelativeLayout top = findViewById(R.id.top);
        // Builds a two-digit name from the index plus one: clinic 2 gives "insidepages03", and the
        // -1 default gives "insidepages00".
        String resourceName = String.format(Locale.US, "insidepages%02d", clinicID + 1);
        top.setBackgroundResource(getResources().getIdentifier(resourceName, "mipmap", getPackageName()));

        //--------------共同宣告------------------------------------------------------
        // 宣告 ret 按下時會執行 returnToLastPage() 方法
        findViewById(R.id.ret).setOnClickListener(returnToLastPage);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();

        // The loading dialog stays until the WebView reports the page finished.
        showCover("","載入中");
        top.setVisibility(View.VISIBLE);
        // In landscape the header bar is removed entirely.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//切換到橫畫面做的事情
            top.setVisibility(View.GONE);
        }
        // Relies on shareInstance.reportHelper already being set and holding history data, since
        // it is read with no check.
        startLoadWeb();
    }

    private void showCover(String title,String message){
        // Any earlier cover is closed first, so repeated calls never stack dialogs.
        hideCover();
        // Indeterminate and not cancelable; only hideCover closes it.
        progressDialog= ProgressDialog.show(this, title, message, true, false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void hideCover(){
        if(progressDialog!=null&&progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void startLoadWeb(){
        final WebView Mwebview=findViewById(R.id.base);
        String content = loadStringFromAssets("examination_history.html");
        // The history data takes the place of the ##myData## marker in the page text.
        content = content.replace("##myData##", shareInstance.reportHelper.getHistoryData());

        WebSettings webSettings = Mwebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        Mwebview.setWebViewClient(new MyWebViewClient());
        // With the assets folder as the base URL, scripts and styles the HTML refers to by
        // relative path load from the app's assets.
        Mwebview.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "UTF-8",null);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The page finishing is the only point where the cover is closed.
            hideCover();
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // False keeps link navigation inside this WebView.
            return false;
        }
    }

    /**
     * Lines are joined with no line breaks between them. On a read error the trace is printed and
     * null is returned.
     */
    private String loadStringFromAssets(String fileName) {
        try {
            StringBuilder buf=new StringBuilder();
            InputStream json=getAssets().open(fileName);
            BufferedReader in= new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;

            while ((str=in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
            return buf.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    private void returnSelectPage() {
        finish();
    }

    @Override
    protected void onStart() {
        cf.startLog(CommandList.FlurryID);
        super.onStart();
    }

    /**
     * The service is told to stop only if CommonFunction says the activity is not going to another
     * page.
     */
    @Override
    protected void onStop() {
        //--------------共同宣告------------------------------------------------------
        if(!cf.isGoToNextPage())
            cf.sendMessageToService(CommandPool.stopService);
        super.onStop();
    }

    @Override
    protected void onResume() {
        cf.checkService();
        super.onResume();
    }

    /**
     * The stop message is sent on every pause, and onResume runs checkService again when the
     * activity is shown.
     */
    @Override
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    /**
     * Dismisses the cover before teardown so no dialog outlives the activity.
     */
    @Override
    protected void onDestroy() {
        hideCover();
        cf.stopIntent();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //攔截 back 鍵位
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();	//按下 back 後做的動作
            // After finishing on Back or Home, the key code is swapped so the superclass never
            // sees either key.
            keyCode = 7;
        }
        return super.onKeyDown(keyCode, event);
    }
}

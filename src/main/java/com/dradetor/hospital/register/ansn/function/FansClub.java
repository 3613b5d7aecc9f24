package com.dradetor.hospital.register.ansn.function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceRequest;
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
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;

import java.util.Locale;

public class FansClub extends CommonFunctionCallBackActivity {
    private CommonFunction cf;
    /**
     * Activity reference used by the dialog and the preference helper.
     */
    final Context context = this;
    private int clinicID;
    private ProgressDialog progressDialog;

    private int[] allItems;
    private int nowShowIndex;
    private View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };
    private View.OnClickListener showPage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int nextPage = Integer.parseInt(v.getTag().toString());
            if (nowShowIndex != nextPage) {
                ImageButton thisItem = findViewById(allItems[nowShowIndex - 1]);
                thisItem.setSelected(false);
                nowShowIndex = Integer.parseInt(v.getTag().toString());
                ImageButton nextItem = (ImageButton) v;
                nextItem.setSelected(true);
                initPage(nowShowIndex);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent index, -1 if absent, drives the helper and the header; it is replaced from
        // preferences further down.
        clinicID = getIntent().getIntExtra("clinic Index", -1);
        cf = new CommonFunction(getClass().getSimpleName(), FansClub.this, false, 9007, 1100, clinicID);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);
        RelativeLayout top = findViewById(R.id.top);
        String name = String.format(Locale.US, "insidepages%02d", clinicID + 1);
        int resourceId = getResources().getIdentifier(name, "mipmap", getPackageName());
        top.setBackgroundResource(resourceId);

        // 上一頁
        ImageButton ret = findViewById(R.id.ret);
        ret.setOnClickListener(returnToLastPage);

        cf.startLog(CommandList.FlurryID);
        cf.checkService();

        // Cancelable with Back; cancelling dismisses it and finishes the screen through cancel.
        progressDialog = ProgressDialog.show(context, "", "載入中..." , true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });

        // Taps outside the dialog are ignored, so only Back cancels it.
        progressDialog.setCanceledOnTouchOutside(false);

        WebView webView = findViewById(R.id.base);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Replaces the WebView's default user agent with a fixed desktop browser string.
        webSettings.setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.0.0 Safari/537.36");
        webView.setWebViewClient(new MyWebViewClient());

        SharedPerferenceHelper sharedPerferenceHelper = new SharedPerferenceHelper(context,"clinicIndex");
        // Overwrites the intent value with the stored one, which decides the page loaded below.
        clinicID = sharedPerferenceHelper.getIntData("clinic Index");

        // Indexes 3, 4 and 2 each load their own page; any other index loads the fourth page.
        if(clinicID==3) {
            String url = "https://www.facebook.com/example-clinic-page-a/";
            webView.loadUrl(url);
        }else if(clinicID==4) {
            String url = "https://www.facebook.com/people/example-clinic-page-b/";
            webView.loadUrl(url);
        }else if(clinicID==2) {
            String url = "https://www.facebook.com/share/example-clinic-page-c/";
            webView.loadUrl(url);
        }else {
            String url = "https://www.facebook.com/example-clinic-page-d/";
            webView.loadUrl(url);
        }

    }

    protected void cancel(boolean askUser) {
        // Dismissed before finishing so the dialog does not outlive the activity.
        progressDialog.dismiss();
        returnSelectPage();
    }

    @Override
    protected void onResume() {
        cf.checkService();
        super.onResume();
    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();

        if (cf != null) {
            cf.setGoToNextPage(true);
        }
        finish();
    }

    private void returnSelectPage() {
        // Setting the flag first makes onStop skip its own stop message.
        cf.setGoToNextPage(true);
        finish();
    }

    @Override
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Sends stopService only when the screen is not being left through returnSelectPage or a
        // restart; onPause has already sent one either way.
        if (!cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        cf.stopIntent();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            // After finishing, the event goes up as KEYCODE_0 so the default Back handling does
            // not also run.
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initPage(int selectItem) {
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true stops the WebView from loading the URL itself; false lets it load
            // normally.
            String url = request.getUrl().toString();
            // 檢查是否是 fb:// 協議
            if (url.startsWith("fb://")) {

                String path2 = url.replace("fb://profile/","");
                path2 = path2.split("\\?")[0]; // 取出 ? 前的字串

                view.loadUrl("https://www.facebook.com/" + path2);
                return true;
            }else if (url.startsWith("intent://")) {
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Checked because every finished page, including later navigations, reaches here after
            // the dialog is already gone.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }
}

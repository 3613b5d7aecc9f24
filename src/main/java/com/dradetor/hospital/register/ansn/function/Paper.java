/*
 * Shows a web page in a WebView on top of the clinic's background image. Clinic index 1 loads one
 * page, and every other index loads a different one. A cancellable progress dialog stays up until
 * the WebViewClient reports that a page has finished loading. Returning, pressing back or home,
 * cancelling the dialog, or a restart callback all finish the activity. The stop message is sent
 * to the service on pause, and also on stop unless the exit was marked as a page change.
 */
package com.dradetor.hospital.register.ansn.function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.util.Locale;

public class Paper extends CommonFunctionCallBackActivity {
    
    private int clinicID;
	
    private ProgressDialog progressDialog;
	final Context context = this;
    private CommonFunction cf;

    private int nowShowIndex;
	private int[] allItems;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extra the index is -1, which gives the background name "insidepages00".
		clinicID = getIntent().getIntExtra("clinic Index", -1);
		cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 9007, 1100,clinicID);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);	

		RelativeLayout mainLayout=findViewById(R.id.top);
		String imageName = String.format(Locale.US, "insidepages%02d", clinicID+1);
		final int imageResId = this.getResources().getIdentifier(imageName, "mipmap", this.getPackageName());		
		mainLayout.setBackgroundResource(imageResId);
		
	    ImageButton ret = findViewById(R.id.ret);
	    ret.setOnClickListener(returnToLastPage);
	    //Flurry
	    cf.startLog(CommandList.FlurryID);
	    // start to interat Service
	 	cf.checkService();

	 	// The dialog is closed either in onPageFinished or through cancel, which also leaves the
	 	// page.
	 	progressDialog = ProgressDialog.show(context, "", "載入中...",
	 					true, true, new OnCancelListener() {
	 						public void onCancel(DialogInterface dialog) {
	 							cancel(true);
	 						}
	 					});
	 	progressDialog.setCanceledOnTouchOutside(false);
	 	WebView webview = findViewById(R.id.base);	
	 	// JavaScript is enabled and the cache is bypassed, so each visit fetches the page again.
	 	webview.getSettings().setJavaScriptEnabled(true);
	 	webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	 	webview.getSettings().setSupportZoom(true); 
	 	webview.getSettings().setBuiltInZoomControls(true);
	 	// Wide viewport together with overview mode scales the page to the screen width; the zoom
	 	// settings let the user zoom in from there.
	 	webview.getSettings().setLoadWithOverviewMode(true);
	 	webview.getSettings().setUseWideViewPort(true);	 	
	 	webview.setWebViewClient(new MyWebViewClient());     
        if (clinicID==1){
		 	webview.loadUrl("https://storage.example/team/clinic/paper/branch.html");

        }else{
		 	webview.loadUrl("https://www.hospital.example/information-newsletter.php");

        }
	}


    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          // onPageFinished can fire more than once, for example after redirects, so the dialog is
          // dismissed only if it is still showing.
          if (progressDialog.isShowing()) progressDialog.dismiss();
        }
        
    }
	protected void cancel(boolean iscancel) {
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
		// The null check covers a restart that arrives before onCreate has built the helper.
		if (cf!=null) cf.setGoToNextPage(true);
		finish();
	}
    
    private OnClickListener returnToLastPage = new OnClickListener(){
		@Override
		public void onClick(View v) {
    		returnSelectPage();
		}		
	};
	private void returnSelectPage(){
		cf.setGoToNextPage(true);
		finish();
	}
    
	protected void onPause() {
		cf.sendMessageToService(CommandPool.stopService);
		super.onPause();
	}
	protected void onStop() {
		if(!cf.isGoToNextPage())cf.sendMessageToService(CommandPool.stopService);
		super.onStop();
	}
	protected void onDestroy() {
		cf.stopIntent();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
			returnSelectPage();
			// Replaced with 7 (KEYCODE_0) so the superclass does not process back again after the
			// page has been left.
			keyCode=7;
		}
		return super.onKeyDown(keyCode, event);

	}
	private OnClickListener showPage = new OnClickListener(){
		@Override
		public void onClick(View v) {
			int clickID = Integer.parseInt(v.getTag().toString());
			if (nowShowIndex != clickID ){
				findViewById(allItems[nowShowIndex-1]).setSelected(false);
				nowShowIndex = Integer.parseInt(v.getTag().toString());
				// Change background
				ImageButton selectedPage = (ImageButton) v;
				selectedPage.setSelected(true);
				initPage(nowShowIndex);
			}
		}
	};
	private void initPage(int pageIndex){
	}

}

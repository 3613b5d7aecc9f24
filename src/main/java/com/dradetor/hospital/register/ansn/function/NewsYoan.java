/*
 * Shows a clinic's news page in a full-screen WebView under a header image chosen by the clinic
 * index passed in the launch intent. A cancelable progress dialog stays up until the first page
 * finishes loading, and cancelling it closes the screen. Both the return button and the home or
 * back keys call returnSelectPage, which sets the shared CommonFunction's go-to-next-page flag
 * before finishing. The lifecycle methods read that flag so that onStop sends the stopService
 * command only when the screen is not being left on purpose.
 */
package com.dradetor.hospital.register.ansn.function;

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

import java.util.Locale;

public class NewsYoan extends CommonFunctionCallBackActivity {

	final Context context = this;
	private ProgressDialog progressDialog;
	private CommonFunction cf;
	private int nowShowIndex;
	private int clinicID;
	private int[] allItems;
	private final View.OnClickListener returnToLastPage = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			returnSelectPage();
		}
	};
	
	private final View.OnClickListener showPage = new View.OnClickListener()
	{
	
		@Override
		public void onClick(View v) 
		{
			// The tag must be a numeric string, or parseInt throws; tags are 1-based, so the old
			// button is found at allItems[nowShowIndex - 1].
			int selected = Integer.parseInt(v.getTag().toString());
			if (nowShowIndex != selected)
			{
				findViewById(allItems[nowShowIndex - 1]).setSelected(false);
				nowShowIndex = Integer.parseInt(v.getTag().toString());
				((ImageButton)v).setSelected(true);
				initPage(nowShowIndex);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		clinicID = getIntent().getIntExtra("clinic Index", -1); // 取得由Main頁面傳送過來的選擇，並且建構出目前是哪一個診所
		cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 9007, 1100, clinicID);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		RelativeLayout top = ((RelativeLayout)findViewById(R.id.top));
		// Index 0 gives "insidepages01", while the default of -1 gives "insidepages00".
		String imageName = String.format(Locale.US, "insidepages%02d", clinicID + 1);
		int resId_top = getResources().getIdentifier(imageName, "mipmap", getPackageName());
		top.setBackgroundResource(resId_top);
		ImageButton btnRet = findViewById(R.id.ret);
		btnRet.setOnClickListener(returnToLastPage);
		// init log and check service
		cf.startLog(CommandList.FlurryID); // init log program 呼叫log功能
		cf.checkService();
		// The last two arguments make the dialog indeterminate and cancelable, so cancelling it
		// with back dismisses it and leaves the page through cancel.
		progressDialog = ProgressDialog.show(context, "", "載入中...", true, true, new DialogInterface.OnCancelListener() 
		{
            @Override
            public void onCancel(DialogInterface dialog) 
            {
                cancel(true);
            }
        });
		progressDialog.setCanceledOnTouchOutside(false);	
		WebView base = findViewById(R.id.base);
		base.getSettings().setJavaScriptEnabled(true);
		base.setWebViewClient(new MyWebViewClient());
		base.loadUrl("https://www.clinic.example/news.php");
	}


	/**
	 * The boolean argument is ignored; every call both dismisses the dialog and leaves the screen.
	 */
	protected void cancel(boolean b) {
		progressDialog.dismiss();		
		returnSelectPage();
	}

	@Override
	protected void onResume()
	{
		cf.checkService();
		super.onResume();
	}	

	/**
	 * Sets the flag before finishing, so the onStop that follows skips the stopService command.
	 */
	public void callBackFunctionRestart()
	{
		super.callBackFunctionRestart();
		if (cf != null)
			cf.setGoToNextPage(true);
		finish();
	}

	private class MyWebViewClient extends WebViewClient{

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The check skips a dialog that is already gone, for example after a cancel or an
			// earlier finished load.
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// Returning false keeps every link loading inside this WebView rather than handing it
			// to another app.
			return false;
		}
	}

	private void returnSelectPage()
	{
		// This flag must be set before finish() so onStop sees it.
		cf.setGoToNextPage(true);
		finish();
	}

	/**
	 * @param now: 目前即將要顯示的頁面
	 */
	private void initPage(int now)
	{

	}

	protected void onPause()
	{
		// Sent on every pause, whether or not the screen is being left on purpose.
		cf.sendMessageToService(CommandPool.stopService);
		super.onPause();
	}

	protected void onStop()
	{
		if (!cf.isGoToNextPage())
			cf.sendMessageToService(CommandPool.stopService);
		super.onStop();
	}

	protected void onDestroy()
	{
		cf.stopIntent();
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case 3: // home button
		case 4: // return button
			returnSelectPage();			
			// Replaces the key code so the superclass never receives the home or back code after
			// this screen has finished.
			keyCode = 7;
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}

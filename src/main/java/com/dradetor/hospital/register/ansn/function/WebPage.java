/*
 * Shows one of two fixed web pages in a WebView, chosen by the "Page Index" extra, with a
 * cancelable progress dialog up until loading finishes. onCreate reads the clinic index, builds
 * the CommonFunction helper with it, picks a clinic-specific background, then starts logging and
 * the service check. The lifecycle methods pause and resume the WebView and its timers together
 * with the service messages. Every way out (the return button, the back or home key, cancelling
 * the dialog) goes through returnSelectPage. That method marks the exit as going to the next page,
 * so onStop does not send the stop command a second time.
 */
package com.dradetor.hospital.register.ansn.function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

public class WebPage extends CommonFunctionCallBackActivity {

	private int clinicID;
	private CommonFunction cf;
	private ProgressDialog progressDialog;
	final Context context = this;
	private WebView base ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Defaults to -1 when the extra is absent, which the background lookup below turns into
		// suffix 00.
		clinicID = intent.getIntExtra("clinic Index", -1);
		// Only 2004 selects the broadcast page; any other value, -1 included, loads the contact
		// page.
		final int page = intent.getIntExtra("Page Index", -1);
		cf = new CommonFunction(getClass().getSimpleName(), this, false,9007,1100,clinicID);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		RelativeLayout r = this.findViewById(R.id.top);
		// The index is shifted to 1-based and zero-padded, so clinic 0 gives "insidepages01" and
		// clinic 11 gives "insidepages12".
		String path = String.format(Locale.US,"insidepages%02d", clinicID+1);
		// getIdentifier returns 0 when no mipmap of that name exists, which leaves the bar with no
		// background.
		r.setBackgroundResource(this.getResources().getIdentifier(path, "mipmap", this.getPackageName()));
		this.findViewById(R.id.ret).setOnClickListener(returnToLastPage);
		cf.startLog(CommandList.FlurryID);
		cf.checkService();
		// Pressing back while loading cancels the dialog, and cancel leaves the page instead of
		// just hiding the spinner.
		progressDialog = ProgressDialog.show(context, "",
				"載入中...", true, true,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
		// Only an explicit back press can cancel, so a stray tap does not close the page mid-load.
		progressDialog.setCanceledOnTouchOutside(false);
		base = this.findViewById(R.id.base);
		base.getSettings().setJavaScriptEnabled(true);
		base.setWebViewClient(new MyWebViewClient());
		if(page==2004){
			base.loadUrl("https://www.ansn.com.tw/information-broadcast.php");
		}else{
			base.loadUrl("https://www.ansn.com.tw/contact.php");
		}

	}

	/**
	 * Dismisses the dialog and pauses the WebView before finishing, so no dialog outlives the
	 * activity.
	 */
	protected void cancel(boolean b) {
		progressDialog.dismiss();
		base.onPause();
		returnSelectPage();

	}

	private class MyWebViewClient extends WebViewClient {
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon){
	      super.onPageStarted(view, url, favicon);
	    }

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        // Returning false lets this WebView follow links itself rather than handing them to
	        // another app.
	        return false;
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {
	        super.onPageFinished(view, url);
	      // onPageFinished can fire again for later navigations after the dialog is gone, hence
	      // the check.
	      if (progressDialog.isShowing())
				progressDialog.dismiss();
	    }
	}


	/**
	 * Re-runs the service check, and resumeTimers undoes the process-wide pauseTimers called in
	 * onPause.
	 */
	protected void onResume(){
		cf.checkService();
		super.onResume();
		base.onResume();
		base.resumeTimers();
	}

	/**
	 * Sets the next-page flag before finishing so that onStop skips the stop command.
	 */
	public void callBackFunctionRestart(){
		super.callBackFunctionRestart();
		if(cf!=null)
			cf.setGoToNextPage(true);
		base.onPause();
		this.finish();
	}

	private OnClickListener returnToLastPage = new OnClickListener() {

		@Override
		public void onClick(View v) {
			returnSelectPage();
		}
	};

	private void returnSelectPage() {
		// Blanks the content before pausing, so nothing keeps rendering while the activity
		// finishes.
		base.clearView();
		base.onPause();
		cf.setGoToNextPage(true);
		this.finish();
	}

	/**
	 * The stop command is sent on every pause; onStop repeats it only when the next-page flag is
	 * unset.
	 */
	protected void onPause() {
		cf.sendMessageToService(CommandPool.stopService);
		super.onPause();
		base.onPause();
		base.pauseTimers();
	}

	protected void onStop() {
		if(!cf.isGoToNextPage()){
			cf.sendMessageToService(CommandPool.stopService);
		}
		super.onStop();
	}

	protected void onDestroy() {
		cf.stopIntent();
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode== KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME) {
			keyCode= KeyEvent.KEYCODE_0;
			// Both keys leave through returnSelectPage, and super then receives the replaced key
			// code.
			returnSelectPage();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 選取欲看的訊息
	 * 當點選之後，切換至對應頁面
	 */

	private OnClickListener showPage = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			int selectedName = Integer.parseInt(arg0.getTag().toString());
			if (nowShowIndex != selectedName) {
				findViewById(allItems[nowShowIndex-1]).setSelected(false);
				nowShowIndex = Integer.parseInt(arg0.getTag().toString());
				((ImageButton) arg0).setSelected(true);
				initPage(nowShowIndex);
			}
		}
	};

	private int nowShowIndex;

	private int[] allItems;

	private void initPage(int nowShowIndex) {
	}

}

/*
 * Shows the DM report as a page built from the bundled index.html, with the report JSON from
 * shareInstance.crmHelper spliced in. startLoadWeb reads the asset, escapes the JSON, replaces the
 * ##myData## marker and loads the result into a JavaScript-enabled WebView. The reload button asks
 * the helper for fresh data with the reload flag set. On 7022 with data, callBackFunction rebuilds
 * the page; on network errors or empty data it shows an alert. Cancelling the loading dialog,
 * back, home and the top return button all go back to CRMMenu.
 */
package com.dradetor.hospital.register.ansn.crm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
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

public class DMReport extends CommonFunctionCallBackActivity {

	private CommonFunction cf;
	private final Context context = this;
	private ProgressDialog progressDialog;
	private ApplicationShare shareInstance;
	/**
	 * Used by the top return button; it reopens CRMMenu rather than only finishing.
	 */
	private View.OnClickListener returnToLastPage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			returnSelectPage();
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dmreport);

		shareInstance = ((ApplicationShare) getApplication());
		shareInstance.setCurrentActivity(this);

		// Without the extra the index stays -1; it is passed to CommonFunction as is and gives the
		// header name "insidepages00".
		int clinicIndex = getIntent().getIntExtra("clinic Index", -1);

		cf = new CommonFunction(getClass().getSimpleName(), this, true,
				2036, 1100, clinicIndex);

		ImageButton topImage = findViewById(R.id.ret);
		RelativeLayout top = findViewById(R.id.top);
		// One-based: clinic index 2 gives "insidepages03".
		String clinicIndexString = String.format(Locale.US,
				"insidepages%02d", clinicIndex + 1);
		top.setBackgroundResource(getResources().getIdentifier(
				clinicIndexString, "mipmap", getPackageName()));
		topImage.setOnClickListener(returnToLastPage);

		cf.startLog(CommandList.FlurryID);

		cf.checkService();

		progressDialog = ProgressDialog.show(context, "", "載入中...", true, true,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});

		top.setVisibility(View.VISIBLE);
		// In landscape the header bar is hidden, leaving the screen to the WebView.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			top.setVisibility(View.GONE);
		}

		startLoadWeb();

		ImageButton reloadIB = findViewById(R.id.reloadIB);
		reloadIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replaces the field, so the next callback or finished page dismisses this new
				// dialog; cancelling it also leaves for CRMMenu through cancel.
				progressDialog = ProgressDialog.show(DMReport.this, "", "載入中",
						true, true, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								cancel(true);
							}
						});

				progressDialog.setCanceledOnTouchOutside(false);

				shareInstance.crmHelper.startToGetDMReportWithReload(true);
			}
		});

	}

	private void startLoadWeb() {
		WebView webView = findViewById(R.id.base);

		// The template is read again on every call, so on a reload the marker is still there to
		// replace.
		String html = loadStringFromAssets("index.html");

		String jsonData = shareInstance.crmHelper.getDmReportReturnData();
		// String.replace swaps every occurrence of the marker, not only the first.
		html = html.replace("##myData##", escapeJsonForScript(jsonData));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webView.setWebViewClient(new MyWebViewClient());

		// The asset base URL lets relative references inside index.html resolve to files in the
		// app's assets folder.
		webView.loadDataWithBaseURL("file:///android_asset/", html,
				"text/html", "UTF-8", null);
	}

	private static String escapeJsonForScript(String json) {
		if (json == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(json.length());
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			switch (c) {
			case '<':
				sb.append("\\u003c");
				break;
			case '>':
				sb.append("\\u003e");
				break;
			case '&':
				sb.append("\\u0026");
				break;
			case '\u2028':
				sb.append("\\u2028");
				break;
			case '\u2029':
				sb.append("\\u2029");
				break;
			default:
				sb.append(c);
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the file's text with its line breaks dropped, since readLine strips them and the
	 * lines are joined directly: "a\nb" comes back as "ab". Returns null when the asset can't be
	 * opened or read.
	 */
	private String loadStringFromAssets(String fileName) {

		try {
			StringBuilder buf = new StringBuilder();
			InputStream json = getAssets().open(fileName);
			BufferedReader in = new BufferedReader(new InputStreamReader(json,
					"UTF-8"));
			String str;

			while ((str = in.readLine()) != null) {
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

	/**
	 * Cancelling the loading dialog here also leaves the report and reopens CRMMenu.
	 */
	protected void cancel(boolean cancel) {
		progressDialog.dismiss();
		returnSelectPage();
	}

	private void returnSelectPage() {
		Intent intent = new Intent();
		intent.setClass(DMReport.this, CRMMenu.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStart() {

		cf.startLog(CommandList.FlurryID);

		super.onStart();
	}

	@Override
	protected void onStop() {

		// When cf reports a move to the next page the service is left alone; otherwise it is told
		// to stop.
		if (cf.isGoToNextPage()) {

		} else {
			cf.sendMessageToService(CommandPool.stopService);
		}

		super.onStop();

	}

	@Override
	protected void onResume() {
		cf.checkService();

		super.onResume();
	}

	@Override
	protected void onPause() {
		cf.sendMessageToService(CommandPool.stopService);

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		cf.stopIntent();

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int key = keyCode;
		// Back falls through into the home case, so both return to CRMMenu with the key swapped
		// for KEYCODE_0; other keys reach the superclass unchanged.
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			key = KeyEvent.KEYCODE_0;

		case KeyEvent.KEYCODE_HOME:
			key = KeyEvent.KEYCODE_0;
			returnSelectPage();
			break;
		}
		return super.onKeyDown(key, event);
	}

	@Override
	public void callBackFunction(int msg) {
		// The dialog may already be closed by a finished page or by the user, hence the check.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		switch (msg) {
		case 7000:
		case 7001: {
			showAlertMessage("網路問題", "目前無法取得資料，可能是網路問題，請檢查網路設定或是稍候再試。");
		}
			break;
		case 7022: {
			String dmReportJsonString = shareInstance.crmHelper
					.getDmReportReturnData();
			if (!TextUtils.isEmpty(dmReportJsonString)) {
				// The page is rebuilt on the UI thread, where WebView calls have to run.
				DMReport.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						startLoadWeb();
					}
				});
			} else {
				showAlertMessage("沒有資料", "目前沒有任何資料可以展示。");
			}
		}
			break;
		default:
			break;

		}

	}

	private void showAlertMessage(String titleMessage, String message) {
		final AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
				DMReport.this);

		MyAlertDialog.setTitle(titleMessage);

		MyAlertDialog.setMessage(message);

		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		};

		MyAlertDialog.setNeutralButton("確定", OkClick);
		// Not cancelable, so neither back nor an outside tap closes it; only the neutral button
		// does.
		MyAlertDialog.setCancelable(false);

		// show() is posted to the UI thread, so this method can be called from whichever thread
		// runs callBackFunction.
		Thread treadForRunOnUiThread = new Thread(new Runnable() {

			@Override
			public void run() {
				DMReport.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						MyAlertDialog.show();
					}
				});
			}
		});
		treadForRunOnUiThread.start();

	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
			return false;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The first load gets no callback, so its dialog from onCreate is closed here once the
			// page finishes.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

	}
}

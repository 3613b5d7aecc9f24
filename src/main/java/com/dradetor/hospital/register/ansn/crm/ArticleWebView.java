/*
 * Shows the content of the article that Article asked the helper to load. On create it shows an
 * untitled loading dialog and enables JavaScript. It then loads the HTML text of the first
 * ArticleLoadItem held by shareInstance.crmHelper. MyWebViewClient closes the dialog once the page
 * has finished. The back button returns to Article, which starts again from its diabetes list.
 */
package com.dradetor.hospital.register.ansn.crm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.util.ArrayList;

public class ArticleWebView extends CommonFunctionCallBackActivity {

	private Context context;
	private ProgressDialog progressDialog;
	private ApplicationShare shareInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.articlewebview);

		context = this;

		shareInstance = ((ApplicationShare) getApplication());
		shareInstance.setCurrentActivity(this);
		progressDialog = ProgressDialog.show(context, "", "", true, true,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

						cancel(true);
					}
				});

		progressDialog.setCanceledOnTouchOutside(false);

		WebView articleWebView = findViewById(R.id.wv_articleWebView);
		WebSettings webSettings = articleWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		articleWebView.setWebViewClient(new MyWebViewClient());

		ArrayList<ArticleLoadItem> articleLoadItems = shareInstance.crmHelper
				.getArticleLoadItems();
		// Only the first loaded item is shown; the helper's list must hold at least one item,
		// since get(0) on an empty list throws IndexOutOfBoundsException.
		ArticleLoadItem item = articleLoadItems.get(0);
		articleWebView.loadDataWithBaseURL(null, item.getContext(),
				"text/html", "utf-8", null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		progressDialog.dismiss();
	}

	protected void cancel(boolean cancel) {
		progressDialog.dismiss();
	}

	public void goBackClick(View v) {
		Intent intent = new Intent();
		intent.setClass(ArticleWebView.this, Article.class);
		startActivity(intent);
		finish();
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {

			// Returning false lets this WebView load any link tapped in the article itself, so the
			// user stays on this screen.
			return false;
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
			super.onPageStarted(webView, url, bitmap);
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			super.onPageFinished(webView, url);
			// Only the first finished page has an open dialog; later pages, such as followed
			// links, find it already closed.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		protected void cancel(boolean cancel) {
			progressDialog.dismiss();
		}
	}
}

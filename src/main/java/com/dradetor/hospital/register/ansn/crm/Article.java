/*
 * Shows article subjects one category at a time and opens the one the user picks. On create it
 * shows a loading dialog and passes the diabetes button to onClick. onClick marks the button
 * pressed and asks shareInstance.crmHelper for that category's list. Results come back through
 * callBackFunction: 7004 binds the helper's article list to the ListView. A row tap asks the
 * helper to load that article, and 7005 then opens ArticleWebView and closes this screen. The
 * loading dialog is dismissed on every callback message.
 */
package com.dradetor.hospital.register.ansn.crm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.util.ArrayList;

public class Article extends CommonFunctionCallBackActivity implements
		AdapterView.OnItemClickListener {

	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * The category button marked pressed last, so the next selection can clear it; null until the
	 * first onClick.
	 */
	private View lastPressView;
	private ApplicationShare shareInstance;
	/**
	 * Set on the calling thread before the UI-thread runnable reads it, so the highlight follows
	 * the most recent click.
	 */
	private View currentPressButton;

	/**
	 * Each category carries a fixed code string, read through getValue; the codes skip from "5" to
	 * "9" for OTHER.
	 */
	public static enum ArticleCategory {
		DIABETES("1"), DISEASE("2"), HYPERTENSION("3"), HEPATITIS("4"), WEIGHTLOSS(
				"5"), OTHER("9");

		private final String value;

		private ArticleCategory(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the list the helper holds now, not the adapter's field, so rows
		// match only while that list is unchanged since 7004 built the adapter.
		ArrayList<ArticleListItem> list = shareInstance.crmHelper
				.getArticleListItems();
		ArticleListItem listItem = list.get(position);
		shareInstance.crmHelper.startToGetArticleLoad(listItem.getId());
	}

	/**
	 * Binds each ArticleListItem to one row that shows only its subject; item ids are simply row
	 * positions.
	 */
	public class ArticlesAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<ArticleListItem> list;

		public ArticlesAdapter(Context context, ArrayList<ArticleListItem> list) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused and only its subject text is reset; a row is inflated only
			// when the ListView offers none to recycle.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.articlelistitem, null);
			}

			TextView subject = (TextView) convertView
					.findViewById(R.id.tv_subject);
			subject.setText(list.get(position).getSubject());

			return convertView;
		}

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.articlelist);

		context = this;

		shareInstance = ((ApplicationShare) getApplication());
		shareInstance.setCurrentActivity(this);

		progressDialog = ProgressDialog.show(context, "", "載入中", true, true,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
		progressDialog.setCanceledOnTouchOutside(false);

		// Going through onClick both highlights the diabetes button and starts the first list
		// request, so the screen never opens without a category.
		View init = findViewById(R.id.ib_diabetes);
		onClick(init);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		progressDialog.dismiss();
	}

	/**
	 * The intent carries no "clinic Index" extra, so CRMMenu falls back to the clinic id held by
	 * ApplicationShare.
	 */
	public void goBackClick(View v) {
		Intent intent = new Intent();
		intent.setClass(Article.this, CRMMenu.class);
		startActivity(intent);
		finish();
	}

	protected void cancel(boolean cancel) {
		progressDialog.dismiss();
	}

	public void onClick(View view) {

		currentPressButton = view;
		// The pressed-state swap is posted to the UI thread from a short-lived thread, while the
		// list request below starts at once on the calling thread.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				Article.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (lastPressView != null) {
							lastPressView.setPressed(false);
						}
						currentPressButton.setPressed(true);
						lastPressView = currentPressButton;
					}
				});

			}
		});
		t.start();

		// Ids outside the six category buttons only move the pressed highlight and request
		// nothing.
		switch (view.getId()) {
		case R.id.ib_diabetes:
			shareInstance.crmHelper
					.startToGetArticleList(ArticleCategory.DIABETES);
			break;
		case R.id.ib_disease:
			shareInstance.crmHelper
					.startToGetArticleList(ArticleCategory.DISEASE);
			break;
		case R.id.ib_hypertension:
			shareInstance.crmHelper
					.startToGetArticleList(ArticleCategory.HYPERTENSION);
			break;
		case R.id.ib_hepatitis:
			shareInstance.crmHelper
					.startToGetArticleList(ArticleCategory.HEPATITIS);
			break;
		case R.id.ib_weightLoss:
			shareInstance.crmHelper
					.startToGetArticleList(ArticleCategory.WEIGHTLOSS);
			break;
		case R.id.ib_other:
			shareInstance.crmHelper
					.startToGetArticleList(ArticleCategory.OTHER);
			break;

		default:
			break;
		}
	}

	@Override
	public void callBackFunction(int msg) {
		// Dismissed before branching, so any message, handled or not, ends the loading state.
		progressDialog.dismiss();
		switch (msg) {
		case 7005:
			Intent intent = new Intent();
			intent.setClass(Article.this, ArticleWebView.class);
			startActivity(intent);
			finish();
			break;
		case 7004:

			// Each 7004 builds a new adapter, so a later category's list fully replaces the
			// earlier one.
			ListView articleListView = findViewById(R.id.lv_Articles);
			ArrayList<ArticleListItem> list = shareInstance.crmHelper
					.getArticleListItems();
			ArticlesAdapter adapter = new ArticlesAdapter(context, list);
			articleListView.setAdapter(adapter);
			articleListView.setOnItemClickListener(Article.this);
			break;

		default:

			break;
		}
	}

}

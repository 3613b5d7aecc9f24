/*
 * Menu for the CRM section: each button leads to its screen, and the clinic index is passed along.
 * Daily records, messages and articles open at once. Lab list, care plan and DM report first ask
 * shareInstance.crmHelper for data. callBackFunction then opens the screen only when the result
 * holds data, and otherwise shows an alert and keeps the menu. On create a loading dialog stays up
 * until the lab item file path has been fetched and given to the helper. Lifecycle methods forward
 * to the CommonFunction instance, which handles logging and the background service.
 */
package com.dradetor.hospital.register.ansn.crm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.member.tool.MemberManager;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.UploadCRMMemoItem;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.GetLabitemList;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class CRMMenu extends CommonFunctionCallBackActivity {
	private CommonFunction cf;
	/**
	 * Taken from the "clinic Index" extra, or from ApplicationShare when the extra is absent; it
	 * is put into every intent this screen builds.
	 */
	private int clinicID;
	private static final String TAG = "CRMMenu";

	private ProgressDialog progressDialog;
	private ApplicationShare shareInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.crmmenu);

		shareInstance = ((ApplicationShare) getApplication());
		shareInstance.setCurrentActivity(this);

		// -1 marks a missing extra, which happens when Article or DMReport return here.
		clinicID = getIntent().getIntExtra("clinic Index", -1);
		if (clinicID == -1) {
			clinicID = shareInstance.getClinicID();
		}

		cf = new CommonFunction(getClass().getSimpleName(), this, true,
				2036, 1100, clinicID);

		ImageView topImage = findViewById(R.id.topImage);

		// The image name is one-based: clinic id 0 gives "insidepages01" and clinic id 4 gives
		// "insidepages05"; getIdentifier returns 0 when no mipmap has that name.
		String clinicIDString = String.format(Locale.US,
				"insidepages%02d", clinicID + 1);
		topImage.setBackgroundResource(getResources().getIdentifier(
				clinicIDString, "mipmap", getPackageName()));

		progressDialog = ProgressDialog.show(this, "", "載入中", true, true,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
		progressDialog.setCanceledOnTouchOutside(false);

		String labitem = shareInstance.getMemo("labitem");
		GetLabitemList getLabitemList = new GetLabitemList();
		getLabitemList.getData(labitem, new GetLabitemList.Callback() {

			@Override
			public void getLabitemListDidFinish(boolean success,
					String labitemPath) {
				// On failure no path is stored and the dialog stays up until the user cancels it.
				if (success) {
					shareInstance.crmHelper.setRsCodeFilePath(labitemPath);
					dismissProgressDialog(progressDialog);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		cf.startLog(CommandList.FlurryID);
		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();

		// When cf reports a move to the next page the service is left alone; otherwise it is told
		// to stop.
		if (cf.isGoToNextPage()) {

		} else {
			cf.sendMessageToService(CommandPool.stopService);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		cf.checkService();
	}

	@Override
	protected void onPause() {

		cf.sendMessageToService(CommandPool.stopService);

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		cf.stopIntent();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int key = keyCode;
		// Back has no break and falls into the home case, so both swap the key for KEYCODE_0 and
		// finish; other keys reach the superclass unchanged.
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			key = KeyEvent.KEYCODE_0;

		case KeyEvent.KEYCODE_HOME:
			key = KeyEvent.KEYCODE_0;

			finish();
			break;
		}
		return super.onKeyDown(key, event);
	}

	/**
	 * Accepts a null dialog or one already closed, since both callBackFunction and cancel call it.
	 */
	void dismissProgressDialog(ProgressDialog pd) {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	protected void cancel(boolean cancel) {
		dismissProgressDialog(progressDialog);
	}

	/**
	 * Every other branch, including unknown ids, ends in finish(). The clinic id travels with the
	 * intent.
	 */
	public void choiceMenuClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("clinic Index", clinicID);

		switch (v.getId()) {
		case R.id.ib_dailyrecord: {
			intent.setClass(CRMMenu.this, DailyList.class);
			startActivity(intent);
		}
			break;
		case R.id.ib_calltutor: {

			intent.setClass(CRMMenu.this, MsgList.class);
			startActivity(intent);
		}
			break;
		case R.id.ib_lablist:
			// Lab list, care plans and DM report open from callBackFunction once their data has
			// arrived (7006, 7003, 7022), so this screen stays until then.
			progressDialog = ProgressDialog.show(this, "", "載入中", true, true);
			shareInstance.crmHelper.startToGetLabList();
			return;
		case R.id.ib_plan:
			progressDialog = ProgressDialog.show(this, "", "載入中", true, true);
			shareInstance.crmHelper.startToGetPlanData();
			return;
		case R.id.ib_dmreport:
			progressDialog = ProgressDialog.show(this, "", "載入中", true, true);
			// The report columns come from the memo the report package's DM table also reads.
			shareInstance.crmHelper.setDmReportSortInfoItemList(new ArrayList<>(Arrays.asList(new Gson().fromJson(
					shareInstance.getMemo("dmReportSortInfoItemListV2"), DMReportSortInfoItem[].class))));
			// Passes false for the reload flag, while DMReport's reload button passes true.
			shareInstance.crmHelper.startToGetDMReportWithReload(false);
			return;
		case R.id.ib_article:
			intent.setClass(CRMMenu.this, Article.class);
			startActivity(intent);
			break;
		case R.id.ib_signout: {

			// The member memo is rewritten with the login flag cleared before the helper signs
			// out.
			UploadCRMMemoItem uploadCRMMemoItem = new UploadCRMMemoItem(
					MemberManager.getInstance().getMemoString());
			uploadCRMMemoItem.setLogin(false);
			MemberManager.getInstance().setMemoString(
					uploadCRMMemoItem.toUploadString());

			shareInstance.crmHelper.signout();
		}
			break;
		default:
			break;

		}

		finish();
	}

	public void goBackClick(View v) {

		finish();
	}

	@Override
	public void callBackFunction(int msg) {
		// Runs first for every message, so the dialog from whichever request is pending closes
		// before its result is checked.
		dismissProgressDialog(progressDialog);

		Intent intent = new Intent();
		intent.putExtra("clinic Index", clinicID);

		switch (msg) {
		case 7000:
		// Both codes lead to the same network alert, and the menu stays so the user can try again.
		case 7001: {
			showAlertMessage("網路問題", "目前無法取得資料，可能是網路問題，請檢查網路設定或是稍候再試。");
		}
			break;
		case 7006: {
			// An empty map means the request returned no rows; the user gets the no-data alert
			// instead of an empty LabList.
			if (shareInstance.crmHelper.getLabListDisplayItemsMap().size() != 0) {
				intent.setClass(CRMMenu.this, LabList.class);
				startActivity(intent);
				finish();
			} else {
				showAlertMessage("沒有資料", "目前沒有任何資料可以展示。");
			}
		}
			break;
		case 7022: {
			String dmReportJsonString = shareInstance.crmHelper
					.getDmReportReturnData();
			// TextUtils.isEmpty counts both null and "" as no report.
			if (!TextUtils.isEmpty(dmReportJsonString)) {
				intent.setClass(CRMMenu.this, DMReport.class);
				startActivity(intent);
				finish();
			} else {
				showAlertMessage("沒有資料", "目前沒有任何資料可以展示。");
			}
		}
			break;

		case 7003: {
			if (shareInstance.crmHelper.getPlanItems().size() != 0) {
				intent.setClass(CRMMenu.this, Plan.class);
				startActivity(intent);
				finish();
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
		// Not cancelable, so neither back nor an outside tap closes it; only the neutral button
		// does, and its listener adds nothing to the dialog's own dismissal.
		final AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
				CRMMenu.this);

		MyAlertDialog.setTitle(titleMessage);

		MyAlertDialog.setMessage(message);

		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		};

		MyAlertDialog.setNeutralButton("確定", OkClick);
		MyAlertDialog.setCancelable(false);

		// show() is posted to the UI thread, so this method can be called from whichever thread
		// runs callBackFunction.
		Thread treadForRunOnUiThread = new Thread(new Runnable() {

			@Override
			public void run() {
				CRMMenu.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						MyAlertDialog.show();
					}
				});
			}
		});
		treadForRunOnUiThread.start();

	}
}

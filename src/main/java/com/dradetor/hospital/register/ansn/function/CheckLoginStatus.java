/*
 * Acts as a startup gate: it shows a loading dialog, reads the saved clinic index, and waits for
 * the service's 9009 callback before deciding where to go. If the application's login lock is on,
 * it configures the member system and either verifies an existing login or starts a new one,
 * moving on only after verification succeeds. Otherwise, or if configuration fails, it opens the
 * clinic's main menu right away. gotoMainPage clears the task, so this screen cannot be returned
 * to.
 */
package com.dradetor.hospital.register.ansn.function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.hospital.register.ansn.home.MainMenuClinic;
import com.dradetor.hospital.register.ansn.home.MainMenuHospital;
import com.dradetor.hospital.register.ansn.home.MainMenuHospitalChansn;
import com.dradetor.hospital.register.ansn.home.MainMenuHospitalHuisn;
import com.dradetor.hospital.register.ansn.home.MainMenuHospitalYoan;
import com.dradetor.mobile.member.tool.MemberManager;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;

public class CheckLoginStatus extends CommonFunctionCallBackActivity {
	private CommonFunction cf;
	/**
	 * Reset in onResume, so only the first 9009 callback after each resume is handled.
	 */
	private boolean isGetData;
	private int clinicID;
	private ProgressDialog statusShower;
	private final Context context = this;
	private ApplicationShare share;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_status);
		Log.e("aaa","onCreate");
		share = (ApplicationShare) getApplication();
		// Not cancelable, so the user waits until the screen moves on.
		statusShower = ProgressDialog.show(context,"", "加載中", true, false);
		statusShower.setCanceledOnTouchOutside(false);
		statusShower.show();

		SharedPerferenceHelper sharedPerferenceHelper = new SharedPerferenceHelper(context,"clinicIndex");
		// Read from the same preference file and key that ChangeClinic writes.
		clinicID = sharedPerferenceHelper.getIntData("clinic Index");

		cf = new CommonFunction(getClass().getSimpleName(), context, false, 2001, 1100, clinicID);
		cf.startLog(CommandList.FlurryID);
		// Shows a network error alert but does not stop the flow.
		if (!cf.isNetworkON()) {
			cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cf.stopIntent();
		// Unregisters from the MemberManager singleton so it no longer calls back into this
		// finished activity.
		MemberManager.getInstance().removeCallback(memberManagerCallback);
		// Dismissed here so the dialog's window is not left attached to a destroyed activity.
		if (statusShower != null && statusShower.isShowing()) {
			statusShower.dismiss();
		}
	}

	@Override
	protected void onResume() {
		isGetData = false;
		cf.checkService();
		super.onResume();
	}

	@Override
	protected void onPause() {
		cf.sendMessageToService(CommandPool.stopServiceRightNow);
		super.onPause();
	}

	@Override
	public void callBackFunction(int msgFunction) {
		Log.e("aaa","callBackFunction " + msgFunction);

		switch (msgFunction) {
			case 9009:
				if (!isGetData) {
					isGetData = true;
					if (share.isLoginLock()) {
                        // 設定會員系統
                        boolean memberConfigured = CommonFunction.memberManagerConfig(this, clinicID, share.fcmHelper.getDeviceToken(), true, share.getMemo("memberMemo"), memberManagerCallback);
                        // A false return skips the member checks and goes straight to the main
                        // menu.
                        if(memberConfigured){
                            if(MemberManager.getInstance().isLogin()){
                                MemberManager.getInstance().verification();
                            }else{
                                MemberManager.getInstance().start();
                            }
                        }else{
                            gotoMainPage();
                        }

                    }else{
						gotoMainPage();
					}
				}
		}
	}

	MemberManager.MemberManagerCallback memberManagerCallback = new MemberManager.MemberManagerCallback() {
		@Override
		public void verificationSuccess() {
			gotoMainPage();
		}

		@Override
		public void verificationFail() {
			// A failed verification restarts the member flow instead of leaving; only
			// verificationSuccess leads on to the main menu.
			MemberManager.getInstance().start();
		}
	};

	public void gotoMainPage() {
		Intent intent = new Intent();
		// Clinics 0, 1, 2 and 5 each have their own menu; every other index, including 3 and 4,
		// uses MainMenuClinic.
		switch (clinicID) {
			case 0:
				intent.setClass(this, MainMenuHospital.class);
				break;
			case 1:
				intent.setClass(this, MainMenuHospitalChansn.class);
				break;
			case 2:
				intent.setClass(this, MainMenuHospitalHuisn.class);
				break;
			case 5:
				intent.setClass(this, MainMenuHospitalYoan.class);
				break;
			default:
				intent.setClass(this, MainMenuClinic.class);
				break;
		}
		intent.putExtra("clinic Index", clinicID);
		// Clears the existing task and starts a new one, so Back from the menu does not return
		// here.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
				Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}

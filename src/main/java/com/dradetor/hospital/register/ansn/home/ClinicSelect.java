/*
 * Lets the user pick a clinic: each button's tag, minus 1001, gives the clinic index. That index
 * is saved as a string under "clinic Index" in the "clinicIndex" preferences. The user is then
 * sent to the login status check.
 */
package com.dradetor.hospital.register.ansn.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.hospital.register.ansn.function.CheckLoginStatus;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;

public class ClinicSelect extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.clinic_select);
	}
	
	/**
	 * Has the public View-argument signature that a layout onClick handler needs.
	 */
	public void choiceClinic(View arg0) {
		int success_Clinic_Index = Integer.parseInt(arg0.getTag().toString());
		// A tag of "1001" stores clinic 0 and "1003" stores clinic 2.
		gotoMainPage(success_Clinic_Index - 1001);
	}

	public void gotoMainPage(int clinic) {

		//儲存就診單位資料
		new SharedPerferenceHelper(ClinicSelect.this, "clinicIndex").saveItTo("clinic Index", String.valueOf(clinic));
		//進入登入狀態檢查頁面

		Intent i = new Intent();
		i.setClass(ClinicSelect.this, CheckLoginStatus.class);
		startActivity(i);
		// Finishing removes this picker, so back does not return to it.
		finish();
	}

}

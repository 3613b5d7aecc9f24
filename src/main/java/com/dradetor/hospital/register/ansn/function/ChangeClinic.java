/*
 * Lets the user switch to another clinic, then closes with a result for the caller. choiceClinic
 * turns the tapped view's tag into a clinic index, stores it in shared preferences, shows a
 * cancelable progress dialog and asks the service to stop for the change. When the service answers
 * through callBackFunction with message 1903, the dialog is closed and the screen finishes with
 * result code 1902. Back, Home, the return button, a restart callback and cancelling the dialog
 * all just finish the screen.
 */
package com.dradetor.hospital.register.ansn.function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;

import java.util.Locale;

public class ChangeClinic extends CommonFunctionCallBackActivity {
	private CommonFunction cf;
	private ProgressDialog statusShower;
	private int clinicID;
	private final Context context = this;
	
	private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			returnSelectPage();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changeclinic);

		// Defaults to -1 when absent; it only sets the header and the helper, since the new choice
		// is written to preferences instead.
		clinicID = getIntent().getIntExtra("clinic Index", -1);

		cf = new CommonFunction(getClass().getSimpleName(), ChangeClinic.this, false, 2002, 1100, clinicID);

		RelativeLayout top = findViewById(R.id.top);
		String name = String
				.format(Locale.US, "insidepages%02d", clinicID + 1);
		int resourceId = getResources().getIdentifier(name, "mipmap",
				getPackageName());
		top.setBackgroundResource(resourceId);

		ImageButton ret = findViewById(R.id.ret);
		ret.setOnClickListener(returnToLastPage);

		cf.startLog(CommandList.FlurryID);
		cf.checkService();
	}

	@Override
	protected void onStart() {
		cf.startLog(CommandList.FlurryID);
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Sends stopService on stop only when the helper's next-page flag is set; onPause has
		// already sent it unconditionally.
		if (cf.isGoToNextPage()) {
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
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			returnSelectPage();
			// After finishing, the event goes up as KEYCODE_0 so the default Back handling does
			// not also run.
			keyCode = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void returnSelectPage() {
		finish();
	}
	
	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		returnSelectPage();
	}

	@Override
	public void callBackFunction(int msgId) {
		super.callBackFunction(msgId);
		// Any callback closes the progress dialog; only 1903 also ends the screen.
		if (statusShower != null && statusShower.isShowing()) {
			statusShower.dismiss();
		}
		if (msgId == 1903) {
			setResult(1902, new Intent());
			finish();
		}
		return;
	}

	protected void cancel(boolean askUser) {
		returnSelectPage();
	}
	
	public void choiceClinic(View v) {
		// Tags are offset by 1001, e.g. tag "1003" selects clinic index 2.
		int newClinicID = Integer.parseInt(v.getTag().toString()) - 1001;
		System.out.printf("%d%n", newClinicID);
		// Cancelable dialog; cancelling it finishes the screen through cancel.
		statusShower = ProgressDialog.show(context, "院區轉換", "院區轉換進行中，請稍候",
				true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
		SharedPerferenceHelper sharedPerferenceHelper = new SharedPerferenceHelper(
				ChangeClinic.this, "clinicIndex");

		// Saved as a string under the same file and key that CheckLoginStatus reads with
		// getIntData.
		sharedPerferenceHelper.saveItTo( "clinic Index",
				String.valueOf(newClinicID));

		// Sent after saving, so the choice is already stored when the reply arrives.
		cf.sendMessageToService(CommandPool.stopServiceChangeClinicRightNow);
		return ;
	}
}

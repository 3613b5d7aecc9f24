/*
 * Shows a clinic's CRM plan entries in a list, and back returns to CRMMenu. onCreate takes the
 * clinic from the intent or from the shared application object and sets a header image numbered by
 * clinic. It then calls callBackFunction(7003) itself, which reads the plan items already held by
 * shareInstance.crmHelper and binds them through PlansAdapter. Codes 7000 and 7001 show a network
 * alert instead. The lifecycle hooks forward to CommonFunction to log, check and stop the
 * background service.
 */
package com.dradetor.hospital.register.ansn.crm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import java.util.ArrayList;
import java.util.Locale;

public class Plan extends CommonFunctionCallBackActivity {

	private ApplicationShare shareInstance;
	private CommonFunction cf;
	private ProgressDialog progressDialog;
	private PlansAdapter plansAdapter;
	private int clinicID;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.planlist);

		context = this;
		shareInstance = ((ApplicationShare)this.getApplication());
		shareInstance.setCurrentActivity(this);
		// Builds the list at once from data crmHelper already holds. context and shareInstance
		// must be set before this call because the 7003 branch uses both; cf is not used there, so
		// it can be created afterwards.
		this.callBackFunction(7003);

		// A missing extra yields -1, which falls back to the clinic stored by UserLogin through
		// setClinicID.
		clinicID = getIntent().getIntExtra("clinic Index", -1);
		if(clinicID == -1){ clinicID = shareInstance.getClinicID(); }
		cf = new CommonFunction(this.getClass().getSimpleName(), this, true, 2036, 1100, clinicID);

		RelativeLayout top = this.findViewById(R.id.top);
		// Clinic IDs start at 0 while image names start at 01, so clinicID 2 gives
		// "insidepages03". If no mipmap has that name, getIdentifier returns 0 and the background
		// is cleared.
		String name="insidepages"+String.format(Locale.US, "%02d", (clinicID+1));
		int resID = getResources().getIdentifier(name, "mipmap", getPackageName());
		top.setBackgroundResource(resID);

	}

	void dismissProgressDialog(ProgressDialog progressDialog) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onStart() {
		cf.startLog(CommandList.FlurryID);
		super.onStart();
	}

	@Override
	protected void onStop() {
        super.onStop();
		// Sends stopService only when CommonFunction does not report a move to another page.
		if(!cf.isGoToNextPage()){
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
		dismissProgressDialog(progressDialog); //要記得先把progressDialog dismiss, 否則會有window leak
		cf.stopIntent();
	}

	protected void cancel(final boolean abort) {
		dismissProgressDialog(progressDialog);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the progress dialog is showing, back only dismisses it and keyCode is passed on
		// unchanged. Otherwise back or home leaves for CRMMenu.
		if (progressDialog != null) {
			if (keyCode == KeyEvent.KEYCODE_BACK && progressDialog.isShowing()) {
				progressDialog.dismiss();
				cf.nslog("back");
			} else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
				goBack();
				// pass a neutral key on so the default back handling does not run
				keyCode = KeyEvent.KEYCODE_0;
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
				goBack();
				keyCode = KeyEvent.KEYCODE_0;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens CRMMenu explicitly and then finishes, so leaving this screen lands on the menu rather
	 * than on the screen below it in the task.
	 */
	private void goBack(){
		Intent intent = new Intent();
		intent.setClass(this, CRMMenu.class);
		startActivity(intent);
		finish();
	}

	public void goBackClick(View v) {
		goBack();
	}

	@Override
	public void callBackFunction(int interruptID) {
		dismissProgressDialog(progressDialog);
		// Codes other than 7000, 7001 and 7003 do nothing beyond closing the progress dialog.
		switch(interruptID){
            case 7003:
                ListView listView = this.findViewById(R.id.lv_plans);
                ArrayList<PlanItem> items = shareInstance.crmHelper.getPlanItems();
                // An empty list shows an alert and returns before any adapter is set, which leaves
                // the list view blank.
                if(items.size()==0){
                    this.showAlertMessage("沒有資料","目前沒有任何資料可以展示。");
                    return;
                }
                plansAdapter = new PlansAdapter(context,items);
                listView.setAdapter(plansAdapter);
                break;
            case 7000:
            case 7001:
                this.showAlertMessage("網路問題","目前無法取得資料，可能是網路問題，請檢查網路設定或是稍候再試。");
                break;
        }
	}

	private void showAlertMessage(String title, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNeutralButton("確定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Not cancelable, so the neutral button, which only closes the dialog, is the one way out.
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Binds PlanItem entries to rows showing clinic date, owner name and plan text. It holds the
	 * caller's list by reference.
	 */
	public class PlansAdapter extends BaseAdapter{

		private final ArrayList<PlanItem> list;
		private final Context context;

		public PlansAdapter(Context context, ArrayList<PlanItem> list){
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
			View newView = convertView;
			// Reuses the recycled row when the list view offers one and inflates planlistitem only
			// otherwise. The three text views are looked up again on every call.
			if (newView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				newView = inflater.inflate(R.layout.planlistitem, null);
			}
			TextView time = newView.findViewById(R.id.tv_time);
			TextView name = newView.findViewById(R.id.tv_name);
			TextView desc = newView.findViewById(R.id.tv_desc);

			PlanItem item = list.get(position);

			time.setText(item.getClinic_date());
			name.setText(item.getOwner_name());
			desc.setText(item.getPlan());

			return newView;
		}
	}
}

/*
 * Lists a clinic's doctor team. A DOCTeam is built from the clinic index and its list feeds a
 * TeamListAdapter. The activity registers itself as the adapter's parent. When a row's toggle
 * button changes what the row shows, the adapter sends status 1031 to getMessageFromSubClass, and
 * this activity redraws the list. Leaving only finishes the activity; the stop message to the
 * service is sent from onPause.
 */
package com.dradetor.hospital.register.ansn.function;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.DOCTeam;

import java.util.Locale;

public class Team extends CommonFunctionCallBackActivity {
    
    private int clinicID;
	
    private ProgressDialog progressDialog;
	final Context context = this;
    private CommonFunction cf;
    private TeamListAdapter teamAdapter;

    private DOCTeam team;
    private ListView base;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike the other pages, this helper is built without a clinic index.
		cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2023,1100);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commonview);	
		
	    ImageButton ret = findViewById(R.id.ret);
	    ret.setOnClickListener(returnToLastPage);
	    //Flurry
	    cf.startLog(CommandList.FlurryID);
	    // start to interat Service
	 	cf.checkService();
	 	base =findViewById(R.id.base);
	 	// -1 if the intent has no extra; that gives the background "insidepages00" and is also
	 	// passed to DOCTeam.
	 	clinicID = getIntent().getIntExtra("clinic Index", -1);
		RelativeLayout mainLayout=findViewById(R.id.top);
		String imageName = String.format(Locale.US, "insidepages%02d", clinicID+1);
		final int imageResId = this.getResources().getIdentifier(imageName, "mipmap", this.getPackageName());		
		mainLayout.setBackgroundResource(imageResId);
		team = new DOCTeam(context,clinicID);
		teamAdapter = new TeamListAdapter(this,R.layout.teamitem, team.getTeamList());
		// Must be set before any toggle button is clicked, because the adapter's click handler
		// calls back into this parent.
		teamAdapter.setParentFuction(this);
		base.setAdapter(teamAdapter);
	}
	
	protected void cancel(boolean iscancel) {
		progressDialog.dismiss();
		returnSelectPage();
	}
    
	@Override
	protected void onResume() {
		cf.checkService();
    	super.onResume();
	}
	
	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		returnSelectPage();
	}
    
    private OnClickListener returnToLastPage = new OnClickListener(){
		@Override
		public void onClick(View v) {
    		returnSelectPage();
		}		
	};
	private void returnSelectPage(){
		finish();
	}
    
	protected void onPause() {
		cf.sendMessageToService(CommandPool.stopService);
		super.onPause();
	}
	protected void onStop() {
		super.onStop();
	}
	protected void onDestroy() {
		cf.stopIntent();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
			returnSelectPage();
			// Replaced with 7 (KEYCODE_0) so the superclass does not handle back again after
			// finish.
			keyCode=7;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void getMessageFromSubClass(int status) {
		super.getMessageFromSubClass(status);
		// list item expanded or collapsed
		if (status ==1031){
			teamAdapter.notifyDataSetChanged();
		}
	}
	
}

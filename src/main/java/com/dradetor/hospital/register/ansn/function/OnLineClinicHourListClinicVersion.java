/*
 * Shows one clinic's weekly timetable as a list with several kinds of rows. The clinic index comes
 * from the launching intent, or from shared preferences if the intent lacks it. That index picks
 * the page background. The activity shows a cancellable progress dialog and sends message 4001
 * through its CommonFunction helper. When a callback arrives carrying flag 4001, it closes the
 * dialog and binds the returned ClinichHourList list to MyCustomAdapter. Every exit goes through
 * returnSelectPage, which marks the exit as a page change before finishing, so that onStop skips
 * its own stop message.
 */
package com.dradetor.hospital.register.ansn.function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.ClinichHourList;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;

import java.util.ArrayList;
import java.util.Locale;

public class OnLineClinicHourListClinicVersion extends CommonFunctionCallBackActivity{
	private final Context context = this;
    
	private ListView base;
	private ProgressDialog statusShower;
    private int clinicID;
    private CommonFunction cf;
    private ClinichHourList[]  nowShow;
    private int nowShowIndex;
    private ArrayList<ClinichHourList> timeTableList; 
    private ApplicationShare share;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This helper is built before the clinic index is known and is replaced below by one built
		// with the index.
		cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2011, 1100);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onlinebookinglist_clinic);	
		// -1 marks a missing extra; in that case the index stored under the same key in the
		// "clinicIndex" preferences is used instead.
		clinicID = getIntent().getIntExtra("clinic Index", -1);
		if (clinicID==-1){
			clinicID = (new SharedPerferenceHelper(this, "clinicIndex"))
					.getIntData("clinic Index");
		}
		cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2011, 1100,clinicID);
		share =(ApplicationShare)getApplication();
		RelativeLayout mainLayout=findViewById(R.id.top);
		// The resource name is the 1-based clinic number, padded to two digits: index 0 gives
		// "insidepages01", index 11 gives "insidepages12".
		String imageName = String.format(Locale.US, "insidepages%02d", clinicID+1);
		final int imageResId = this.getResources().getIdentifier(imageName, "mipmap", this.getPackageName());		
		mainLayout.setBackgroundResource(imageResId);
	       
	    // The dialog is cancelable, so pressing back while it waits calls cancel, which closes the
	    // dialog and leaves the page.
	    statusShower = ProgressDialog.show(this, "更新門診資訊",
                "等待最新門診資訊", true, true,  new OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
	    statusShower.setCanceledOnTouchOutside(false);
	    ImageButton ret = findViewById(R.id.ret);
	    ret.setOnClickListener(returnToLastPage);
	    
	  //Flurry
	    cf.startLog(CommandList.FlurryID);
	    // start to interat Service
	 	cf.checkService();

		base =findViewById(R.id.base);
		
	    // Asks for the timetable; the answer comes back through callBackFunction with flag 4001.
	    cf.sendMessageToService(4001);
	    //Flurry
	    cf.startLog(CommandList.FlurryID);
	    // start to interat Service
	  	cf.checkService();
  		share.showPopupMessage(context,1);
	}
    
    
    protected void cancel (boolean iscancel){
    	statusShower.dismiss();
    	returnSelectPage();
    }
    protected void onResume(){
		cf.checkService();
    	super.onResume();
    }
    private OnClickListener returnToLastPage = new OnClickListener(){
		@Override
		public void onClick(View v) {
    		returnSelectPage();
		}		
	};
	/**
	 * The go-to-next-page flag is set before finishing so that onStop does not send a second stop
	 * message.
	 */
	private void returnSelectPage(){
		cf.setGoToNextPage(true);
		finish();
	}
    
	protected void onPause() {
		cf.sendMessageToService(CommandPool.stopService);
		super.onPause();
	}
	/**
	 * Sends the stop message only when the activity is stopping for some reason other than
	 * returnSelectPage.
	 */
	protected void onStop() {
		if(!cf.isGoToNextPage())cf.sendMessageToService(CommandPool.stopService);		
		super.onStop();
	}
	protected void onDestroy() {
		cf.stopIntent();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home leave the page directly. The key code is then replaced with 7 (KEYCODE_0),
		// so the superclass does not handle it as back a second time.
		if((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
			returnSelectPage();
			keyCode=7;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void callBackFunction(Bundle intent) {
		super.callBackFunction(intent);
		int status = intent.getInt("Intent.Flag");
		// Only flag 4001 is handled here; every other flag is left to the superclass.
		if (status==4001){
    		if (statusShower.isShowing()) statusShower.dismiss();
    		// The list is kept in timeTableList because getView reads rows from this field by
    		// position.
    		timeTableList = intent.getParcelableArrayList("new Clinic Hour list");
    		base.setAdapter(new MyCustomAdapter(this, R.layout.onlineclinichourlistitem3, timeTableList));
      	}
	}

	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		cf.nslog("Get restart message");
		if (statusShower.isShowing()) statusShower.dismiss();
		returnSelectPage();
	}
	
	/**
	 * The room number decides each row's kind: exactly 3000 gives a memo row, 2000 and above an
	 * image row, 1000 to 1999 a weekday row, and anything lower a doctor row.
	 */
	public class MyCustomAdapter extends ArrayAdapter<ClinichHourList> {
	
	    public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<ClinichHourList> objects) {
	        super(context, textViewResourceId, objects);
	    }

	    @Override
	    public View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
	    	// convertView is not reused; a fresh row is inflated on every call.
	    	LayoutInflater inflater = getLayoutInflater();
	    	View row;
	    	ClinichHourList clinicHourItem = timeTableList.get(position);
	    	if (clinicHourItem.getRoomNO()==3000){
	    		// memo row
	    		row = inflater.inflate(R.layout.onlineclinichourlistitem,
	    				parent, false);
	    		TextView memo = row.findViewById(R.id.memo);
	    		memo.setText("看診說明:\n"+share.getMemo("timetable"));
	    		memo.setVisibility(View.VISIBLE);
	    	}else if (clinicHourItem.getRoomNO()>=2000){
	    		// time period image row
	    		row = inflater.inflate(R.layout.onlineclinichourlistitem1,parent, false);
	    		ImageView weekdayImage = row.findViewById(R.id.weekday);
	    		// The image number is the room number minus 1999, so room 2000 maps to
	    		// "timetable0401" and room 2001 to "timetable0402".
	    		String imageName = String.format(Locale.US, "timetable04%02d", clinicHourItem.getRoomNO()-1999);
	    		final int imageResId = getResources().getIdentifier(imageName, "mipmap", getPackageName());		
	    		// getIdentifier returns 0 when no such image exists, and then the row keeps its
	    		// layout's default image.
	    		if (imageResId>0){
	    			weekdayImage.setImageResource(imageResId);
	    		}
	    	}else if (clinicHourItem.getRoomNO()>=1000){
	    		// weekday row
	    		row = inflater.inflate(R.layout.onlineclinichourlistitem3,parent,false);
	    		TextView weekday = row.findViewById(R.id.weekday);
	    		// The array index is the room number minus 998, so room 1000 reads weekday[2].
	    		weekday.setText(CommandPool.weekday[clinicHourItem.getRoomNO()-998]);
	    	}else{
	    	    // doctor row
	    		row = inflater.inflate(R.layout.onlineclinichourlistitem2,parent, false);
				TextView docName = row.findViewById(R.id.docName);
				// The literal text "null" from the data is shown as an empty name.
				if (!clinicHourItem.getDocName().equals("null")){
					docName.setText(clinicHourItem.getDocName());
				}else{
					docName.setText("");
				}
				TextView memo = row.findViewById(R.id.memo);
				// For example, department "X" with room 12 is shown as "X 12診".
				memo.setText(String.format("%s %s診",clinicHourItem.getDeptName(),clinicHourItem.getRoomNO()));
	    	}
			return row;
	    }
	}
	
}

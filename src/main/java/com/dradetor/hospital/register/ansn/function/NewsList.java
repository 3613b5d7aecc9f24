/*
 * Lists clinic news in a ListView under a banner ad. onCreate sets the clinic's header image,
 * shows a cancelable loading dialog, derives the title width from two marker images and asks the
 * service for news with message 1008. The answer comes back through callBackFunction(Bundle): a
 * bundle flagged 10083 carries the NewsItem list, which showAllData hands to MyCustomAdapter for
 * display. callBackFunction(int) turns request code 100821 into a network-error alert. Exits
 * through the return button, back, home or the return callback go through returnSelectPage, which
 * sets the next-page flag so onStop skips its extra stop message.
 */
package com.dradetor.hospital.register.ansn.function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.adhelper.ADView;
import com.dradetor.mobile.register.common.libary.data.NewsItem;

import java.util.ArrayList;
import java.util.Locale;

public class NewsList extends CommonFunctionCallBackActivity {
	private ProgressDialog progressDialog;
	final Context context = this;
	/**
	 * Maximum title width in pixels, fixed in onCreate and applied by MyCustomAdapter to every
	 * row.
	 */
	private int textWidth;
	
	CommonFunction commonFunction;
	private int clinicID;

	/**
	 * Starts empty and is replaced as a whole when the service delivers the list; the adapter
	 * reads rows from it by position.
	 */
	private ArrayList<NewsItem> newsList;
	private ListView base;
    private ADView adview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.clinicID = getIntent().getIntExtra("clinic Index", -1);
		commonFunction=new CommonFunction(getClass().getSimpleName(),this,false, 
				2023,
				1100,
				this.clinicID);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commonviewwithad);
        RelativeLayout topview=findViewById(R.id.top);
        String resName=String.format(Locale.US,"insidepages%02d",clinicID+1);
        int currentRes=getResources().getIdentifier(resName,"mipmap", getPackageName());
        topview.setBackgroundResource(currentRes);

		newsList=new ArrayList<NewsItem>();

		ImageButton retView=findViewById(R.id.ret);
		retView.setOnClickListener(returnToLastPage);

		commonFunction.startLog(CommandList.FlurryID);
		commonFunction.checkService();
		progressDialog = ProgressDialog.show(context, "", "最新消息載入中...", true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
		// textWidth is news0302's width minus news0301's width minus 5: widths of 40 and 300 give
		// 255.
		BitmapDrawable marker1=(BitmapDrawable)getResources().getDrawable(R.mipmap.news0301);
		int top1=marker1.getIntrinsicWidth();
		BitmapDrawable marker2=(BitmapDrawable)getResources().getDrawable(R.mipmap.news0302);
		int top2=marker2.getIntrinsicWidth();
		this.textWidth =top2-top1-5;
		base=findViewById(R.id.base);

		// The reply is asynchronous; until a callback receives it, the dialog stays up and the
		// list stays empty.
		commonFunction.sendMessageToService(1008);
        adview = new ADView(this);
        FrameLayout ad = findViewById(R.id.adlayout);
        ad.addView(adview);
	}

	protected void cancel(boolean bun){
		progressDialog.dismiss();
		returnSelectPage();
	}

	@Override
	protected void onResume() {
		commonFunction.checkService();
        // restartAD runs only when isStop reports the ad stopped; onPause calls stopTimer on it.
        if (adview != null && adview.isStop()) {
            adview.restartAD();
        }
		super.onResume();
	}

	@SuppressWarnings("static-access")
	@Override
	public void callBackFunctionRestart(){
		super.callBackFunctionRestart();
		if(commonFunction!=null)
			commonFunction.setGoToNextPage(true);
		this.finish();
	}
	private final View.OnClickListener returnToLastPage=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			returnSelectPage();
		}
	};

	private void returnSelectPage(){
		commonFunction.setGoToNextPage(true);
		this.finish();
	}

	@Override
	protected void onPause() {
		commonFunction.sendMessageToService(CommandPool.stopService);
        adview.stopTimer();
		super.onPause();
	}
	@Override
	protected void onStop() {
		if(!commonFunction.isGoToNextPage())
			commonFunction.sendMessageToService(CommandPool.stopService);
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		commonFunction.stopIntent();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_HOME) {
			returnSelectPage();
			// hand a neutral key to the default handling instead
			keyCode = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void callBackFunction(int requestCode){
		super.callBackFunction(requestCode);
		// Any integer callback closes the loading dialog; only 100821 also raises the
		// network-error alert, with 999 passed to it.
		if(progressDialog.isShowing())
			progressDialog.dismiss();
		if(commonFunction!=null && requestCode==100821)
			commonFunction.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 999);
	}

	@Override
	public void callBackFunction(Bundle bundle){
		super.callBackFunction(bundle);
		System.gc();
		if(progressDialog.isShowing())
			progressDialog.dismiss();
		// Bundles with any other flag only close the dialog and keep the current list.
		if(bundle.getInt("Intent.Flag")==10083){
			newsList=bundle.getParcelableArrayList("new News list");
			showAllData();
		}
	}


	@Override
	public void callBackFunctionReturn(){
		super.callBackFunctionReturn();
		returnSelectPage();
	}

    /**
     * Fills rows from newsList, not from the string array it is given; the array only sets the row
     * count. Each call inflates a new row without reusing convertView, and the row's tag carries
     * the item's URL string.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter(Context context, int textViewResourceId,String strings[]) {
			super(context, textViewResourceId, strings);			
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.newsitem, parent,false);
			NewsItem singleNew=newsList.get(position);
			TextView title=row.findViewById(R.id.newString);
			title.setText(singleNew.getTitle());
			title.setMaxWidth(textWidth);
			
			TextView date=row.findViewById(R.id.dateString);
			date.setText(singleNew.getDateString());
			row.setTag(singleNew.getUrlString());
			return row;
		}
	}
	
	public void showAllData(){
		// The array holds only nulls, but its length makes the adapter report one row per news
		// item: 3 items give 3 rows, each filled by getView from newsList.
		int newListSize=newsList.size();
		String news[]=new String[newListSize];

		ArrayAdapter<String> adapter = new MyCustomAdapter(this, R.layout.newsitem, news);
		base.setAdapter(adapter);	
	}

}

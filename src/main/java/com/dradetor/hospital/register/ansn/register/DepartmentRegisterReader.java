/*
 * Shows a clinic's registration list: each entry delivered through callBackFunction becomes one
 * row with department, time slot, room, doctor, number and status image, followed by one footer
 * row holding a memo. onCreate reads the clinic index from the intent or, failing that, from
 * stored preferences. That index picks the header image, the doctor photo file names and some
 * per-clinic text rules. MyCustomAdapter builds rows on demand from allDocList. Doctor photos are
 * read from the app's files directory; when absent they are downloaded on a worker thread, saved
 * there and then posted to the row's image view.
 */
package com.dradetor.hospital.register.ansn.register;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.adhelper.ADView;
import com.dradetor.mobile.register.common.libary.data.RegisterItem;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class DepartmentRegisterReader extends CommonFunctionCallBackActivity {

	private CommonFunction cf;
	private ApplicationShare share;
	private Context context;
	private ListView base;
	private int clinicID;
	private int height, width, memoWidth, callButtonWidth; 
	int type = 0;
	private int totalCount = 0;

	private ADView adview;

	private ArrayList <RegisterItem> allDocList = new ArrayList<RegisterItem>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registerlist);

		// -1 marks an absent extra, and the value stored under the same key is used instead.
		clinicID = getIntent().getIntExtra("clinic Index", -1);
		if(clinicID == -1) {
			SharedPerferenceHelper clinicIndexShare = new SharedPerferenceHelper(this, "clinicIndex");
			clinicID = clinicIndexShare.getIntData("clinic Index"); 
		}

		cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 5001, 1100, clinicID);

		base = findViewById(R.id.base);
		share = (ApplicationShare) this.getApplication();

		// Memos and team data for this clinic are loaded only when none are held yet; the footer
		// rows read their text from them.
		if(share.memoCount() == 0) share.readMemoAndTeam(clinicID);

		RelativeLayout top = findViewById(R.id.top);	

		// Clinic indexes start at 0 but header images are numbered from 1, so clinic 0 uses
		// insidepages01 and clinic 11 uses insidepages12.
		String headerImageName = String.format(Locale.US, "insidepages%02d", clinicID+1);
		int imageResource = getResources().getIdentifier(headerImageName, "mipmap", getPackageName());		// 此时imageResource就是那张图片的地址，接下来的事情就简单了
		top.setBackgroundResource(imageResource);	

		cf.sendMessageToService(4002);
		ImageButton returnToHome = findViewById(R.id.ret);
		returnToHome.setOnClickListener(returnToLastPage);

		cf.startLog(CommandList.FlurryID);

		cf.checkService();
		context = this;

		Resources res = this.getResources();
		// The intrinsic sizes of three images are kept as layout measures: the placeholder's
		// height and width for every doctor picture, and two widths for the footer memo.
		BitmapDrawable source = (BitmapDrawable) ResourcesCompat.getDrawable(res, R.mipmap.livenoimage01, null);
		height = source.getIntrinsicHeight();
		width = source.getIntrinsicWidth();

		source = (BitmapDrawable) ResourcesCompat.getDrawable(res, R.mipmap.timetable03, null);
		memoWidth = source.getIntrinsicWidth();

		source = (BitmapDrawable) ResourcesCompat.getDrawable(res, R.mipmap.live1301, null);
		callButtonWidth = source.getIntrinsicWidth();

		adview = new ADView(this);
		((FrameLayout)findViewById(R.id.adlayout)).addView(adview);

	}

	@Override
	protected void onResume() {
		cf.checkService();
		if(null != adview) {
			if(adview.isStop()) adview.restartAD();
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent events) { 
		// 4 and 3 are Android's back and home key codes; after finishing, the code is swapped for
		// 7 (KEYCODE_0) so the superclass does not also handle the press as back or home.
		if (keyCode == 4 || keyCode == 3) {
			returnSelectPage();
			keyCode = 7;
		}

		return super.onKeyDown(keyCode, events);          
	}

	private void returnSelectPage() {
		finish();

	}

	private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
		public void onClick(View v) {
			returnSelectPage();
		}
	};

	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		finish();
	}

	@Override
	protected void onPause() {
		cf.sendMessageToService(CommandPool.stopService);
		// The ad timer is stopped here and restarted in onResume only if the view reports itself
		// stopped.
		adview.stopTimer();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		cf.stopIntent();
		super.onDestroy();
	}

	@Override
	public void callBackFunction(Bundle obj) {
		super.callBackFunction(obj);
		cf.nslog("Get allDoctor");

		// A missing list leaves the previous rows in place; a new list replaces allDocList
		// wholesale and rebuilds the adapter.
		ArrayList <RegisterItem> _allDocList =  obj.getParcelableArrayList(CommandPool.newRegisterList);

		if(_allDocList == null) {
			cf.nslog("Get null allDoctor");
			return;
		}
		allDocList = _allDocList;
		showRegister();

	}

	private void showRegister() {

		if(null == this.allDocList) return;

		// One extra position is reserved for the footer, so 5 entries give 6 rows and an empty
		// list still gives a single footer row.
		totalCount = allDocList.size() + 1;

		// The entries stay null and are never read; only the array's length sets the adapter's
		// count.
		String[] ss = new String[this.totalCount];

		base.setAdapter(new MyCustomAdapter(this, R.layout.registerlistitem, ss));
	}

	public class MyCustomAdapter extends ArrayAdapter<String> {

		public MyCustomAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is not reused, so every call inflates a fresh row.
			View row = getLayoutInflater().inflate(R.layout.registerlistitem, parent, false);

			// 最後一個位置 特別處理，
			if(position == (totalCount - 1)) {
				LinearLayout part1 = row.findViewById(R.id.part1);
				part1.setVisibility(View.GONE);
				if(allDocList == null) {
					LinearLayout part3 = row.findViewById(R.id.part3);

					part3.setVisibility(View.VISIBLE);
					TextView memo = row.findViewById(R.id.part3Memo);

					memo.setVisibility(View.VISIBLE);
					memo.setWidth(memoWidth-callButtonWidth);
					memo.setText(share.getMemo("registerOff"));
				} else  {

					// With entries, the footer shows the registerOn memo at the full memo width;
					// with none, it shows the registerOff memo narrowed by the width of the
					// live1301 image.
					if(allDocList.size() > 0) {
						LinearLayout pt2 = row.findViewById(R.id.part2);
						pt2.setVisibility(View.VISIBLE);
						TextView memo = ((TextView)row.findViewById(R.id.part2Memo));
						memo.setVisibility(View.VISIBLE);
						memo.setWidth(memoWidth);
						memo.setText(share.getMemo("registerOn"));
					} else {
						LinearLayout part3 = row.findViewById(R.id.part3);
						part3.setVisibility(View.VISIBLE);
						TextView memo = ((TextView)row.findViewById(R.id.part3Memo));
						memo.setVisibility(View.VISIBLE);
						memo.setWidth(memoWidth-callButtonWidth);

						memo.setText(share.getMemo("registerOff"));
					}
				}

				cf.nslog("Get it");
				return row;
			}

			if(allDocList == null) return null;
			// Positions below totalCount - 1 map one to one onto allDocList.
			RegisterItem item = allDocList.get(position);
			TextView dept = row.findViewById(R.id.dept);

			dept.setText(item.getDeptName());
			TextView dayTime = row.findViewById(R.id.dayTime);

			// Times are 1-based: a time of 1 reads timeList[0], and 0 or a value past the end of
			// the list throws.
			dayTime.setText(CommandPool.timeList[(item.getTime()-1)]);
			TextView titleName = row.findViewById(R.id.titleName);
			if(clinicID == 0) {
				// For clinic 0, the consulting hour replaces the title when it has two or more
				// characters, and the room gets the 診 suffix.
				if(item.getConsultingHour().length() < 2) {
					titleName.setText(item.getTitleString());
				} else {
					titleName.setText(item.getConsultingHour());
				}
				((TextView)row.findViewById(R.id.roomNO)).setText(item.getRoomString() + "診");
			} else {
				titleName.setText(item.getTitleString());
				((TextView)row.findViewById(R.id.roomNO)).setText(item.getRoomString());
			}

			((TextView)row.findViewById(R.id.doctorName)).setText(item.getDoctorName());
			TextView regNo = row.findViewById(R.id.registerNo);
			regNo.setText(String.valueOf(item.getNo()));

			// The status picks the number's background image; for example, status 3 selects
			// live0603.
			String statusImageName = String.format(Locale.US, "live06%02d", item.getStatus());
			regNo.setBackgroundResource(getResources().getIdentifier(statusImageName, "mipmap", getPackageName()));

			// ID 9999 skips the photo step, so the row keeps the layout's own picture.
			if(!item.getDoctorIDString().equals("9999")) {
				final ImageView picture = row.findViewById(R.id.picture);
				ViewGroup.LayoutParams pictureParams = picture.getLayoutParams();
				pictureParams.height = height;
				pictureParams.width = width;
				// For clinicID 0 to 2 the stored name has the "live" prefix. Above 2 it is the
				// bare ID.
				String path = context.getFilesDir() + "/doctor/live" + item.getDoctorIDString().trim()+ ".jpg";
				if(clinicID > 2) {
					path = context.getFilesDir() + "/doctor/" + item.getDoctorIDString().trim()+ ".jpg";

				}
				File imgFile = new  File(path);

				BitmapFactory.Options options = new BitmapFactory.Options();

				options.inPreferredConfig = Bitmap.Config.ARGB_8888;

				// An existing file is decoded on the UI thread. Otherwise the placeholder shows
				// while a worker thread downloads the image, saves it under a name built by the
				// same clinic rule, and then sets it.
				if(imgFile.exists()){ 
					Bitmap d = decodeFile(path); 
					picture.setImageBitmap(d);

				} else {		 
					picture.setImageResource(R.mipmap.livenoimage01);
					new Thread(new Runnable(){
						public void run(){
							Log.d("sam","DOWNLOAD FILE");
							if(clinicID > 2) {
								downloadFile("https://media.example/team/clinic/" + item.getDoctorIDString() + ".jpg", picture, null, item.getDoctorIDString() + ".jpg");

							}
							else {
								downloadFile("https://media.example/team/clinic/" + "live" + item.getDoctorIDString() + ".jpg", picture, null, "live" + item.getDoctorIDString() + ".jpg");

							}

						}
					}).start();					
				}

			}
			return row;
		}
	}

	public class MyCustomAdapterWeek7 extends ArrayAdapter<String> {

		public MyCustomAdapterWeek7(Context context,
				int textViewResourceId, String[] objects) {
			super(context,  textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates registeritem7 for every position, ignoring both the data and convertView.
			return getLayoutInflater().inflate(R.layout.registeritem7, parent, false);
		}
	}

	public Bitmap decodeFile(String file) { 
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		Bitmap b = null;
		try {
			// The inNativeAlloc flag is set by reflection only where that public field exists; any
			// failure is logged with a digit and decoding continues with the remaining options.
			Field nativeAllocField = opts.getClass().getField("inNativeAlloc");
			nativeAllocField.setBoolean(opts, true);
		} catch (IllegalArgumentException e) {
			Log.d(getClass().getSimpleName(), "1");
		} catch (SecurityException e) {
			Log.d(getClass().getSimpleName(), "2");
		} catch (IllegalAccessException e) {
			Log.d(getClass().getSimpleName(), "3");
		} catch (NoSuchFieldException e) {
			Log.d(getClass().getSimpleName(), "4");
		}
		// A null path returns null without decoding.
		if(file != null ) {
			b = BitmapFactory.decodeFile(file, opts); 
		}
		return b; 
	} 

	/**
	 * The request blocks the calling thread, so this must run off the UI thread, as the worker
	 * thread in getView does.
	 */
	public void downloadFile(String url, final ImageView iv, FrameLayout rl, String saveName){ 
		URL myFileUrl =null; 
		try { 
			myFileUrl = new URL(url);
		}catch (MalformedURLException e) { e.printStackTrace(); } 
		try { 
			HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection(); 
			byte[] bytes;
			try {
				conn.setDoInput(true); 
				conn.connect(); 
				InputStream is = conn.getInputStream();  	
				try {
					bytes =getBytes(is); 
				} finally {
					is.close();
				}
			} finally {
				conn.disconnect();
			}
			// If the bytes are not an image, the bitmap is null, compress throws into the catch
			// below, and the view keeps its placeholder.
			final Bitmap bmImg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

			try{
				String filePath = context.getFilesDir() + "/doctor/" + saveName;
				File fp =new File(filePath); 
				FileOutputStream fps=new FileOutputStream(fp);
				// The image is stored as PNG whatever its source format; PNG is lossless, so the
				// quality of 90 has no effect. The view is updated only after the save succeeds.
				bmImg.compress(Bitmap.CompressFormat.PNG, 90, fps);
				fps.flush();
				fps.close();
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						iv.setImageBitmap(bmImg);
					}
				}); 
			}catch(Exception e){ 
				e.printStackTrace(); 
			} 

		} catch (IOException e) { 
			e.printStackTrace(); 
		} 
	} 

	private byte[] getBytes(InputStream is) throws IOException { 
		ByteArrayOutputStream baos =new ByteArrayOutputStream(); 
		byte[] buffer=new byte[1024]; 
		int len=0; 
		// Copies the stream in 1024-byte chunks until read returns -1, so the whole response is
		// held in memory before decoding.
		while( (len=is.read(buffer, 0, 1024))!=-1) { 
			baos.write(buffer, 0, len); 
			baos.flush(); 
		}   
		return baos.toByteArray(); 
	} 

	public void callPhone(View s) {
		// The number comes from the bookingphone memo; the unused View parameter matches the
		// signature Android requires for layout onClick handlers.
		cf.callThePhone(share.getMemo("bookingphone"));
	}

}

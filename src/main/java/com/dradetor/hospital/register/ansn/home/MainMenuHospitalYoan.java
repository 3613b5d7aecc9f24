/*
 * Runs the hospital app's home screen: four scrolling pages of thirteen function buttons, a
 * rotating pair of ad images, a member button, and prompts for notifications and permissions.
 * Every button goes through one click listener. It turns the view's tag into an action done in
 * place, a message sent to the service through the shared CommonFunction helper, or a new activity
 * started for result with the clinic index. Replies from the service come in through the two
 * callBackFunction overloads, which restore the saved scroll page or open the register and booking
 * screens. MemberManager callbacks refresh the member badge and send the user to the login screen
 * or the push booking screen. onCreate must build the helper, the arrays and the handler before
 * the ad runnable or any listener runs.
 */
package com.dradetor.hospital.register.ansn.home;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.hospital.register.ansn.ScrollLayout;
import com.dradetor.hospital.register.ansn.booking.OnLineBookingReaderDataInput;
import com.dradetor.hospital.register.ansn.function.About;
import com.dradetor.hospital.register.ansn.function.ChangeClinic;
import com.dradetor.hospital.register.ansn.function.Info;
import com.dradetor.hospital.register.ansn.function.Map;
import com.dradetor.hospital.register.ansn.function.NewsYoan;
import com.dradetor.hospital.register.ansn.function.OnLineClinicHourList;
import com.dradetor.hospital.register.ansn.function.Paper;
import com.dradetor.hospital.register.ansn.function.Team;
import com.dradetor.hospital.register.ansn.function.WebPage;
import com.dradetor.hospital.register.ansn.refillremind.RefillRemindDataList;
import com.dradetor.hospital.register.ansn.register.DepartmentRegisterReader;
import com.dradetor.hospital.register.ansn.rf.RFPushActivity;
import com.dradetor.mobile.library.data.PushNewsItem;
import com.dradetor.mobile.member.tool.MemberManager;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.RFPushItem;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class MainMenuHospitalYoan extends CommonFunctionCallBackActivity {
	
	
	/*
	 * Component
	 */
	private final Context baseActivity = this;	
	
	/**
	 * Read by onPause: while true, leaving the screen sends the stop-service command. Each menu
	 * click sets it back to true.
	 */
	public boolean isStopService = true;


	/*
	 * Ads
	 */
	private int[] imageId;
	/**
	 * Schedules changeAD. It is created in onCreate, and its pending posts are removed in
	 * onDestroy.
	 */
	private Handler mHandlerTime;
	/**
	 * Set in onDestroy so that a changeAD run already under way does not post itself again.
	 */
	private boolean stopAnimation;
	/**
	 * Counts ad swaps. Its parity picks which of the two image views gets the new picture and the
	 * zoom-in animation.
	 */
	private int counter;
	private int[] zoomInId ;
	private int zoomOutId[];
	
	/**
	 * The four-page menu scroller. Its current page is saved to the service before another screen
	 * opens, and it is restored in callBackFunction(Bundle).
	 */
	private ScrollLayout mainScroll;
	
	/**
	 * Taken from the launching intent, or from stored preferences when the intent has none. It is
	 * passed to every screen opened from here.
	 */
	private int clinicID;
	
	private ApplicationShare share;

	/*
	 * Function ID
	 */
	private final static int MainMenuRegister = 1001;
	/**
	 * IDs 1001 to 1013 must match the button tags set in setupMenu, where tag = slot position +
	 * 1001. They must stay consecutive and in the same order as the drawable list there.
	 */
	private final static int MainMenuOnlineBooking = 1002;
	private final static int MainMenuPhone = 1003;
	private final static int MainMenuOnlineBookingReader = 1004;
	private final static int MainMenuPaper= 1005;
	private final static int MainMenuRefillRemind= 1006;
	private final static int MainMenuNews= 1007;
	private final static int MainMenuTeam= 1008;
	private final static int MainMenuAbout = 1009;
	private final static int MainMenuMap = 1010;
	private final static int MainMenuFans = 1011;
	private final static int MainMenuChangeClinic = 1012;
	private final static int MainMenuSystemInfo = 1013;


	/**
	 * Records which click asked the service for clinic data, so that callBackFunction(int) can
	 * pick the target screen when code 10041 arrives. It is 0 until such a click.
	 */
	private int type = 0;
	
	/**
	 * The single cover dialog. showCover dismisses any visible one before replacing it.
	 */
	private AlertDialog progressDialog;
	
	
	/**
	 * The shared helper for network checks, alerts, logging and service messages. It is created in
	 * onCreate, so no listener may run before that.
	 */
	private CommonFunction cf;
	
	private ImageButton functionMember ;
	private TextView memberNameTV;
	
	/*
	 * Ads function
	 */
	private final Runnable changeAD = new Runnable() {
		// Shows a random ad image every 5000 ms. On even counts it paints adImage1 and hides
		// adImage2; on odd counts it paints adImage2 and shows it over adImage1. Each swap uses a
		// matching zoom-in and zoom-out pair.
		public void run() {
			ImageView adImage1 = findViewById(R.id.adImage1);
			ImageView adImage2 = findViewById(R.id.adImage2);


			// Math.random() is always below 1, so the truncated product is already 0 to length-1
			// and the modulo only guards the edge. With six images, 0.99 gives 5.94, which becomes
			// index 5.
			int imageIndex = ((int) (Math.random() * imageId.length))
					% imageId.length;
			// Must stay equal to the length of zoomInId and zoomOutId, which both have 3 entries.
			int animationIndex = ((int) (Math.random() * 3)) % 3;

			// The same random index picks both the in and the out animation, so the two always
			// form a pair.
			Animation inAnim = AnimationUtils.loadAnimation(baseActivity,
					zoomInId[animationIndex]);
			Animation outAnim = AnimationUtils.loadAnimation(baseActivity,
					zoomOutId[animationIndex]);

			if (counter % 2 == 0) {
				adImage1.setBackgroundResource(imageId[imageIndex]);
				adImage1.setAnimation(inAnim);
				adImage2.setAnimation(outAnim);
			} else {
				adImage2.setBackgroundResource(imageId[imageIndex]);
				adImage1.setAnimation(outAnim);
				adImage2.setAnimation(inAnim);
			}
			// Both animations start together, so the outgoing view and the incoming view change at
			// the same moment.
			inAnim.startNow();
			outAnim.startNow();;

			if (counter % 2 == 0) {
				adImage2.setVisibility(View.INVISIBLE);
			} else {
				adImage2.setVisibility(View.VISIBLE);
			}
			// Reposts itself only while stopAnimation is false. onDestroy sets that flag and also
			// removes any pending post.
			if (!stopAnimation)
				mHandlerTime.postDelayed(this, 5000);
			// Incremented after scheduling, so the next run takes the other view.
			counter++;
		}

	};
	
	/**
	 * Opens the system notification settings for this app, passing the package under both the
	 * platform extra keys and the app_package/app_uid keys. If anything in that first attempt
	 * throws, it opens the app's details settings screen instead.
	 */
	public static void enableNotification(Context context) {
		try {
			// Open notification settings
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
			intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);

			intent.putExtra("app_package", context.getPackageName());
			intent.putExtra("app_uid", context.getApplicationInfo().uid);

			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();

			// Fall back to the app detail settings
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", context.getPackageName(), null));
			context.startActivity(intent);
		}
	}

	/*
	 * Click Function	nextFunction
	 * To Navigator to Different Function
	 */
	private final View.OnClickListener nextFunction = new View.OnClickListener() {

		// Parses the view tag as an int; a tag that is null or not numeric throws
		// NumberFormatException. Cases that return handle everything in place. Cases that break
		// share the tail below, which saves the page and starts the chosen screen.
		@Override
		public void onClick(View view) {
			// Makes sure the service is running before any message is sent to it below.
			cf.checkService();

			int index = Integer.parseInt(String.valueOf(view.getTag()));
			Intent nextFunctionIntent = new Intent();
			// Re-arms the stop-on-pause behaviour on every click.
			isStopService=true;

			switch (index) {
				case MainMenuRegister:
					if (cf.isNetworkON()) {
						// No screen opens here. The register reader is opened from
						// callBackFunction(int) when it receives code 10031.
						cf.sendMessageToService(1003);
					} else {
						cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
					}
					return;
				case MainMenuOnlineBooking:
					if (cf.isNetworkON()) {
						// type is stored before the request so that callBackFunction(int) can
						// choose OnLineClinicHourList on code 10041.
						type = index;
						cf.sendMessageToService(1004);
					} else {
						cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
					}
					return;
				case MainMenuPhone:
					cf.callThePhone();
					return;
				case MainMenuOnlineBookingReader:		//key in personal info to go function 1002
					if (cf.isNetworkON()) {
						type = index;
						nextFunctionIntent.setClass(MainMenuHospitalYoan.this,
								OnLineBookingReaderDataInput.class);
					} else {
						cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
						return;
					}
					break;
				case MainMenuPaper:							//report
					if (cf.isNetworkON()) {
						nextFunctionIntent.setClass(MainMenuHospitalYoan.this,
								Paper.class);
					} else {
						cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
						return;
					}
					break;
				case MainMenuRefillRemind:
					if (cf.isNetworkON()) {
						nextFunctionIntent.setClass(MainMenuHospitalYoan.this,
								RefillRemindDataList.class);
					} else {
						cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
						return;
					}
					break;
				case MainMenuNews:
					if (cf.isNetworkON()) {
						nextFunctionIntent.setClass(MainMenuHospitalYoan.this,
								NewsYoan.class);
					} else {
						cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
						return;
					}
					break;
				// Team, About, SystemInfo and WebPage open without a network check.
				case MainMenuTeam:
					nextFunctionIntent.setClass(MainMenuHospitalYoan.this,
							Team.class);
					break;
				case MainMenuAbout:
					nextFunctionIntent.setClass(MainMenuHospitalYoan.this,
							About.class);
					break;
				case MainMenuMap:
					if (cf.isNetworkON()) {
						nextFunctionIntent.setClass(MainMenuHospitalYoan.this,
								Map.class);
					} else {
						cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
						return;
					}
					break;
				case MainMenuFans:		//fans page
					if (cf.isNetworkON()) {
						// Opens a fixed external page with ACTION_VIEW outside the for-result
						// flow, so no scroll page is saved and no extras are passed.
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://www.facebook.com/profile.php?id=100000000000000"));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else {
						cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
					}
					return;
				case MainMenuChangeClinic:
					if (cf.isNetworkON()) {
						nextFunctionIntent.setClass(MainMenuHospitalYoan.this, ChangeClinic.class);
					} else {
						cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
						return;
					}
					break;
				case MainMenuSystemInfo:
					nextFunctionIntent.setClass(MainMenuHospitalYoan.this, Info.class);
					break;
				case 2001:		//left navigator
					// The bounds 0 to 3 match the four pages built by setupMenu. At either edge
					// the click does nothing.
					int currentScreen = mainScroll.getCurScreen();
					if (currentScreen > 0)
						mainScroll.snapToScreen(currentScreen - 1);
					return;
				case 2002:		//right navigator
					currentScreen = mainScroll.getCurScreen();
					if (currentScreen < 3)
						mainScroll.snapToScreen(currentScreen + 1);
					return;
				case 2003:
					// Blocks only the in-between state of logged in but not yet verified. In every
					// other state MemberManager starts its own flow.
					if (!MemberManager.getInstance().isMemberVerification() && MemberManager.getInstance().isLogin()) {
						cf.ShowAlertDialog("會員中心","尚未取得會員資訊，請稍後再試。", 0);
						return;
					}
					else {
						MemberManager.getInstance().start();
						return;
					}
				case 2004:
					Intent intent2 = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://www.hospital.example/information-broadcast.php"));
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent2);
					return;

				case 2005:		//For WebPage
					nextFunctionIntent.setClass(MainMenuHospitalYoan.this,
							WebPage.class);
					break;
				// Unknown tags are ignored.
				default:
					return;
			}
			// Stores the current scroll page with the service before leaving, so
			// callBackFunction(Bundle) can later return the menu to it.
			sendPageToService(mainScroll.getCurScreen());
			cf.setGoToNextPage(false);
			nextFunctionIntent.putExtra("clinic Index", clinicID);
			


			// Page Index carries the function ID here, not a scroll page. The same ID is used as
			// the request code of the launch below.
			nextFunctionIntent.putExtra("Page Index", index);
			//Provide for web page
			startActivityForResult(nextFunctionIntent,index);
		}
	};
	
	/**
	 * Dismisses any visible cover first, so progressDialog never loses track of a showing dialog.
	 * It then shows a cancelable dialog built from the progress layout.
	 */
	private void showCover(String title, String coverContent) {
		hideCover();
		Log.d("Show Covery", this.getClass().getSimpleName());
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this,
				R.style.CoveryStyle);
		mBuilder.setView(this.getLayoutInflater().inflate(R.layout.dialog_progress, null));
		mBuilder.setCancelable(true);
		progressDialog = mBuilder.create();

		progressDialog.show();
	}
	
	private void hideCover() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Passed to memberManagerConfig in onCreate and removed from MemberManager in onDestroy.
	 */
	private final MemberManager.MemberManagerCallback memberManagerCallback = new MemberManager.MemberManagerCallback() {
		@Override
		public void verificationSuccess() {
			// A successful verification refreshes the badge and then opens the push booking screen
			// with isFromMember false.
			updateMemberIcon();
			goRFBooking(false);
		}

		@Override
		public void verificationFail() {
			// With the login lock on, a failed verification sends the user back to MainActivity in
			// a fresh task and closes this screen. Without the lock the menu stays as it is.
			if (share.isLoginLock()) {
				Intent intentLogin = new Intent();
				intentLogin.setClass(baseActivity, MainActivity.class);
				intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentLogin);
				finish();
			}
		}

		@Override
		public void updatePushCountSuccess() {
			updateMemberIcon();
		}

		@Override
		public void logoutSuccess() {
			// When locked, takes the same route as a failed verification. Otherwise it only
			// refreshes the name and the badge.
			if (share.isLoginLock()) {
				Intent intentLogin = new Intent();
				intentLogin.setClass(baseActivity, MainActivity.class);
				intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentLogin);
				finish();
			}
			else {
				updateMemberIcon();
			}
		}

		@Override
		public void pushNewsItemClick(PushNewsItem pushNewsItem) {
			try {
				// The action string must be JSON with an rf field that holds RFPushItem JSON. Gson
				// decodes that field into share.rfPushItem before the booking screen opens. A
				// JSONException is only printed, and nothing opens.
				JSONObject jsonObject_Action = new JSONObject(pushNewsItem.getAction());
				Gson gson = new Gson();
				share.rfPushItem = gson.fromJson(jsonObject_Action.getString("rf"), RFPushItem.class);
				goRFBooking(true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};


	
	/**
	 * Fills four pages of four slots in order from the 13 drawables, with slot index = page*4 +
	 * button and tag = index + 1001. For example, page 1, button 2 gives index 6 and tag 1007, the
	 * news function. Slots 13 to 15 on the last page are inflated but hidden.
	 */
	private void setupMenu() {
		int[] functionId = { R.id.function1, R.id.function2, R.id.function3,
				R.id.function4 };
		Integer[] functionButtonImageId = { 
				R.drawable.yoan_home0100, 
				R.drawable.yoan_home0200, 
				R.drawable.yoan_home0300,
				R.drawable.yoan_home0400, 
				R.drawable.yoan_home0500, 
				R.drawable.yoan_home0600,
				R.drawable.yoan_home0700, 
				R.drawable.yoan_home0800, 
				R.drawable.yoan_home0900,
				R.drawable.yoan_home1000, 
				R.drawable.yoan_home1100, 
				R.drawable.yoan_home1200,
				R.drawable.yoan_home1300, 
				};
		int functionNumInPage = functionId.length;
		ScrollLayout scroll = findViewById(R.id.mainScrollLayout);
		// The page count 4 must agree with the right-navigator bound in nextFunction.
		for (int page = 0; page < 4; page++) {
			View view = View.inflate(baseActivity, R.layout.main_menu_page,
					null);
			for (int button = 0; button < functionNumInPage; button++) {
				ImageButton buttonTemp = (ImageButton) view
						.findViewById(functionId[button]);
				int index = page * functionNumInPage + button;
				if (index < functionButtonImageId.length) {
					buttonTemp.setBackgroundResource(functionButtonImageId[index]);
					
					buttonTemp.setTag(String.valueOf(button + (page * functionNumInPage) + MainMenuRegister));
					buttonTemp.setVisibility(View.VISIBLE);

					
					buttonTemp.setOnClickListener(nextFunction);
				} else {
					buttonTemp.setVisibility(View.INVISIBLE);
				}
			}
			scroll.addView(view);
		}
	
		
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content has been
		// added throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_hospital_yoan);
		// share supplies the login lock, the push item, the FCM helper and the memo used below and
		// by the member callbacks.
		share = (ApplicationShare) getApplication();

		this.getWindow().setStatusBarColor(Color.argb(255, 0x9f, 0x29, 0x25));

		// -1 means the launching intent carried no clinic index, so the value saved in preferences
		// is used instead.
		int clinic_ID = getIntent().getIntExtra("clinic Index", -1);

		if (clinic_ID == -1) {
			clinic_ID = (new SharedPerferenceHelper(this, "clinicIndex")).getIntData("clinic Index");
		}	

		clinicID = clinic_ID;
		imageId = new int[]{
				R.mipmap.home1901,
				R.mipmap.home1902,
				R.mipmap.home1903,
				R.mipmap.home1904,
				R.mipmap.home1905,
				R.mipmap.home1906,
		};

		ImageView adImage1 = findViewById(R.id.adImage1);
		// Both views show the first image until changeAD first runs, 5000 ms after the post below.
		adImage1.setBackgroundResource(imageId[0]);
		ImageView adImage2 = findViewById(R.id.adImage2);
		adImage2.setBackgroundResource(imageId[0]);

		// Built after clinicID is known, since the clinic index is a constructor argument.
		cf = new CommonFunction(this.getClass().getSimpleName(),this,false, 2001, 1100,clinicID);
		cf.startLog(CommandList.FlurryID);
		
		if(!cf.isNetworkON()) {		
			cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
		}
		mainScroll = findViewById(R.id.mainScrollLayout);
		// These arrays, the flag and the counter must be set before changeAD is first posted
		// below.
		zoomInId = new int[]{ R.anim.animationzoomin1,
							  R.anim.animationzoomin2,
							  R.anim.animationzoomin3};
		zoomOutId = new int[]{R.anim.animationzoomout1,
							  R.anim.animationzoomout2,
							  R.anim.animationzoomout3};
		stopAnimation = false;
		counter = 0;	
		
		mHandlerTime = new Handler();
		mHandlerTime.postDelayed(changeAD, 5000);		//ads function
		//option setup
		int[] menuButton = new int[]{
				R.id.functionLeft,			
				R.id.functionRight,			
				R.id.functionRadio, R.id.functionMail,
		};
	
		// The left, right, radio and mail buttons share the menu listener. Their numeric tags are
		// not set in this code.
		for(int i = 0;i < menuButton.length;i ++){
			ImageButton imageButton = findViewById(menuButton[i]);
			imageButton.setOnClickListener(nextFunction); //Goto Function
		}

		functionMember = findViewById(R.id.functionMember);
		memberNameTV = findViewById(R.id.memberNameTV);

		// Verification starts only if memberManagerConfig returns true.
		if (CommonFunction.memberManagerConfig(baseActivity, clinicID, share.fcmHelper.getDeviceToken()
				, false, share.getMemo("memberMemo"), memberManagerCallback)) {
			MemberManager.getInstance().verification();
		}

		share.showPopupMessage(this, 0);

		checkPermission();

		setupMenu();
	}
	

	@Override
	protected void onStart() {
		super.onStart();

		// Clears any cover left over from an earlier visit.
		hideCover();

		SharedPerferenceHelper notificationHelper = new SharedPerferenceHelper(this,"UserInfo.ini");
		cf.nslog(notificationHelper.getData("notification"));
		String data = notificationHelper.getData("notification");

		// The stored notification is a '#'-separated string. The literal text "null" marks it as
		// already seen.
		if (data != null && !data.equals("null")) {
			String time[] = data.split("#");
			// Exactly three parts are needed. Parts 0, 1 and 2 go to the date view (with a date
			// label in front), the memo view and the title view. For "a#b#c" the memo shows b; two
			// or four parts show no dialog.
			if (time.length == 3) {
				time[0] = "發佈日期:" + time[0];
			} else {
				time = null;
			}

			if (time != null) {
				final Dialog mDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
				mDialog.setContentView(R.layout.notification_view);
				mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				int[] textViews = new int[]{
						R.id.date,
						R.id.memo,
						R.id.title
				};

				for (int index = 0; index < textViews.length; index++) {
					TextView temp = mDialog.findViewById(textViews[index]);
					temp.setText(time[index]);
				}

				Button mButton = mDialog.findViewById(R.id.dissmiss);
				SharedPerferenceHelper finalNotificationHelper = notificationHelper;
				mButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finalNotificationHelper.saveItTo("notification","null");
						mDialog.dismiss();
					}
				});

				// Also marks the notification as seen on any other dismissal, so it is shown only
				// once whichever way the dialog closes.
				mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finalNotificationHelper.saveItTo("notification","null");
					}
				});
				mDialog.show();
			}
		}

		// Refreshes the member badge and name on every start.
		updateMemberIcon();
	}

	@Override
	protected void onResume() {
		// Starts the service if needed and sends 2006. callBackFunction(Bundle) acts on bundles
		// that carry flag 2006.
		cf.nslog("on resume");
		cf.checkService();	//starService
		cf.sendMessageToService(2006);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both steps are needed: removeCallbacks drops a pending post, and the flag stops a run
		// already under way from posting again.
		stopAnimation = true;
		mHandlerTime.removeCallbacks(changeAD);
		cf.stopIntent();
		
		MemberManager.getInstance().removeCallback(memberManagerCallback);
	}
 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back or home opens an exit dialog instead of leaving. Confirming stops the service at
		// once, sets RESULT_OK and finishes.
		int keyCodeNextAction = keyCode;
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("離開？");
			builder.setMessage("請問是否離開青禾診所APP?");		
			builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					hideCover();
					cf.sendMessageToService(CommandPool.stopServiceRightNow);
					Intent removeAll = new Intent();
					setResult(RESULT_OK,removeAll);
					finish();
				}
			});		
			builder.setNegativeButton("取消", null);		
			builder.show();
			// The superclass then gets a different key code, so it does not handle this press as
			// back or home.
			keyCodeNextAction = 7;
		}
		return super.onKeyDown(keyCodeNextAction, event);
	}
	
	@Override
	public void callBackFunction(Bundle bundle) {
		super.callBackFunction(bundle);
		// Restores the saved scroll page, then sends -1 so that page is applied only once. A page
		// of -1 is ignored.
		if (bundle.getInt("Intent.Flag") == 2006) {
			int num = bundle.getInt("Page Index");
			if(num != -1)
			{
				mainScroll.setToScreen(num);
				sendPageToService(-1);
			}
		}
	}
	
	@Override
	public void callBackFunction(int index) {
		// Maps a result code to a screen. Only 10031, and 10041 with a matching type, start an
		// activity. Every other code either shows an alert or does nothing.
		Intent nextFunction = new Intent();
		boolean doAction = true;
		int resultCode;
		switch(index)
		{
		case 10041:		//online booking, clinic found
			if (type == MainMenuOnlineBooking) {
				resultCode = 0;
				nextFunction.setClass(this, OnLineClinicHourList.class);
			}
			else if (type == MainMenuRefillRemind) {
				resultCode = 0;
				nextFunction.setClass(this, RefillRemindDataList.class);
			}
			else {
				doAction = false;
				resultCode = 0;
			}
			
			break;
		case 10042:		//online booking, no clinic
			cf.ShowAlertDialog(CommandPool.showAlertDialog_notGetClinicHourTable,0);
			doAction = false;
			resultCode = 0;
			break;
		case 10031:		//register, clinic found
			cf.setGoToNextPage(true);
			nextFunction.setClass(this, DepartmentRegisterReader.class);
			// 5001 becomes the request code for the register reader.
			resultCode = 5001;
			break;
		case 10032:		//register, no clinic
			cf.ShowAlertDialog(CommandPool.showAlertDialog_notGetRegisterListTable,0);
			doAction = false;
			resultCode = 0;
			break;
		default:
			doAction = false;
			resultCode = 0;			
		}
		
		if(doAction)
		{
			// Same tail as in nextFunction: it saves the page and passes the clinic index, but
			// adds no Page Index extra.
			sendPageToService(mainScroll.getCurScreen());
			cf.setGoToNextPage(false);
			nextFunction.putExtra("clinic Index", clinicID);
			startActivityForResult(nextFunction, resultCode);
		}		
	}
	
	private void updateMemberIcon() {
		// Posts the work to the UI thread so that member callbacks can call this method from any
		// thread.
		MainMenuHospitalYoan.this.runOnUiThread(new Runnable() {
			public void run() {
				int[] menuButton = new int[]{
						R.drawable.join000000,
						R.drawable.join000100,
						R.drawable.join000200,
						R.drawable.join000300,
						R.drawable.join000400,
						R.drawable.join000500,
						R.drawable.join000600,
						R.drawable.join000700,
						R.drawable.join000800,
						R.drawable.join000900,
						R.drawable.join001000,
				};

				int newsCount = MemberManager.getInstance().getPushNewsCount();
				// Counts above 10 share the last badge, so 14 looks the same as 10, which keeps
				// the index inside the 11-entry drawable array.
				if (newsCount >= 10)
					newsCount = 10;

				functionMember.setBackgroundResource(menuButton[newsCount]);

				// Until membership is verified, a login label is shown instead of a name.
				if (!MemberManager.getInstance().isMemberVerification()) {
					memberNameTV.setText("會員登入");
				} else {
					memberNameTV.setText(MemberManager.getInstance().getMemberItem().getName());
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		cf.nslog("Stop services");
		
		if(isStopService) {
			cf.sendMessageToService(CommandPool.stopService);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		// A result code of 1902 from any child screen returns to MainActivity with CLEAR_TOP and
		// closes this menu.
		if(resultCode == 1902) {
			Intent intent = new Intent(this,MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}		
	}
	
	/**
	 * Sends the page under flag 2005. callBackFunction(Bundle) treats -1 as no page and any other
	 * value as a screen to restore.
	 */
	protected void sendPageToService(int index) {
		Bundle bdPage = new Bundle();
		bdPage.putInt("Page Index", index);
		bdPage.putInt("Intent.Flag",2005);
		cf.sendMessageToService(bdPage);
	}
	/**
	 * FLAG_ACTIVITY_NO_HISTORY keeps the push booking screen off the back stack. Is From Member is
	 * true after a push item click and false after a successful verification.
	 */
	private void goRFBooking(boolean isFromMember) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("Is From Member", isFromMember);
		intent.setClass(baseActivity, RFPushActivity.class);

		cf.setGoToNextPage(false);
		startActivity(intent);
	}

	/**
	 * POST_NOTIFICATIONS is a runtime permission only from Android 13, so older versions ask for
	 * CALL_PHONE alone. On 13 and later the request and its rationale cover whichever permissions
	 * are missing: both, or just one. Every request uses code 123.
	 */
	private void checkPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			String[] permissions = {Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS};
			if (!EasyPermissions.hasPermissions(this, permissions)) {
				//沒有權限再效驗一次
				String permissionTips = "";

				if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE) && !EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)) {
					permissions = new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS};
					permissionTips = "請授權App使用電話的權限以提供撥打電話功能使用與授權推播權限提供院內傳送最新訊息，若您選擇不予授權，撥打電話功能與訊息功能將會失效。";
				}
				else {
					if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
						permissions = new String[]{Manifest.permission.CALL_PHONE};
						permissionTips = "請授權App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。";
					}
					else if (!EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)) {
						permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
						permissionTips = "請授權推播權限提供院內最新訊息使用，若您選擇不予授權，將收不到院內的通知訊息。";
					}
				}

				EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 123, permissions)
						.setRationale(permissionTips)
						.setTheme(R.style.ThemePermission)
						.setNegativeButtonText("現在不授權使用，下次再決定")
						.setPositiveButtonText("我再選擇一次")
						.build());
			}
		} else {
			if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
				EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 123, Manifest.permission.CALL_PHONE)
						.setRationale("App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。")
						.setTheme(R.style.ThemePermission)
						.setNegativeButtonText("現在不授權使用，下次再決定")
						.setPositiveButtonText("我再選擇一次")
						.build());
			}
		}
	}
}

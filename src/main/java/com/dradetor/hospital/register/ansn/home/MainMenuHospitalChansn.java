/*
 * Runs the clinic app's home screen: a rotating advert banner above a four-page menu of image
 * buttons, with a background service handling network requests and remembering the menu page.
 * Every menu and arrow button shares one click listener. It reads the button's numeric tag and
 * then opens a screen, places a call, pages the menu, or asks the service for data and lets
 * callBackFunction(int) choose the screen. Before leaving for another screen the activity reports
 * the current menu page to the service with flag 2005. On resume it sends 2006, and a flag-2006
 * bundle arriving in callBackFunction(Bundle) scrolls the menu to the page it names. A handler
 * swaps the advert image every five seconds until onDestroy removes the callback.
 */
package com.dradetor.hospital.register.ansn.home;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.dradetor.hospital.register.ansn.booking.OnLineBookingSetup;
import com.dradetor.hospital.register.ansn.function.About;
import com.dradetor.hospital.register.ansn.function.ChangeClinic;
import com.dradetor.hospital.register.ansn.function.Info;
import com.dradetor.hospital.register.ansn.function.Map;
import com.dradetor.hospital.register.ansn.function.NewsList;
import com.dradetor.hospital.register.ansn.function.OnLineClinicHourList;
import com.dradetor.hospital.register.ansn.function.Paper;
import com.dradetor.hospital.register.ansn.function.Team;
import com.dradetor.hospital.register.ansn.refillremind.RefillRemindDataList;
import com.dradetor.hospital.register.ansn.register.DepartmentRegisterReader;
import com.dradetor.hospital.register.ansn.remind.RemindDataList;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class MainMenuHospitalChansn extends CommonFunctionCallBackActivity {

    /**
     * Kept as a Context so the anonymous listeners and the ad runnable can use it, since this
     * inside them would mean the inner object.
     */
    private final Context baseActivity = this;
    /**
     * Advert images; changeAD picks any entry at random, so any length works, but the array must
     * not be empty or the modulo there divides by zero.
     */
    private int[] imageId;
    private ScrollLayout mainScroll;
    private int[] zoomInId;
    private int[] zoomOutId;
    private Handler mHandlerTime;
    /**
     * Counts ad swaps; its parity decides which of the two ad views receives the new image.
     */
    private int counter;
    /**
     * Checked after each swap; while it stays false the runnable re-posts itself.
     */
    private boolean stopAnimation;
    private CommonFunction cf;
    /**
     * Passed on as the "clinic Index" extra to every screen this menu opens.
     */
    private int clinicID;
    /**
     * Menu code of the last button that set it before sending request 1004. When reply 10041
     * arrives, callBackFunction(int) reads it to pick the screen; it stays 0 until such a button
     * is pressed.
     */
    private int type = 0;
    public ProgressDialog statusShower = null;
    /**
     * Set true on every menu click; while true, onPause tells the service to stop.
     */
    public boolean isStopService = true;
    private ApplicationShare share;
    /**
     * The fourteen codes are consecutive. setupMenu derives each button's code as its slot index
     * plus MainMenuRegister, so any new entry must keep the sequence unbroken.
     */
    private final static int MainMenuRegister = 1001;
    private final static int MainMenuOnlineBooking = 1002;
    private final static int MainMenuRefillRemind = 1003;
    private final static int MainMenuPaper = 1004;
    private final static int MainMenuRemind = 1005;
    private final static int MainMenuNews = 1006;
    private final static int MainMenuOnlineBookingReader = 1007;
    private final static int MainMenuTeam = 1008;
    private final static int MainMenuAbout = 1009;
    private final static int MainMenuPhone = 1010;
    private final static int MainMenuMap = 1011;
    private final static int MainMenuChangeClinic = 1012;
    private final static int MainMenuSystemInfo = 1013;
    private final static int MainMenuOnlineBookingSetup = 1014;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since a window feature cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hospital_main_chansn);
        share = (ApplicationShare) this.getApplication();
        Window window = this.getWindow();
        //modify the color of the status bar
        window.setStatusBarColor(Color.argb(0xff, 0x9f, 0x29, 0x25));
        Intent it = getIntent();
        // An extra of -1, or no extra at all, falls back to the index stored under the same key in
        // the clinicIndex preferences.
        clinicID = it.getIntExtra("clinic Index", -1);
        if (clinicID == -1) {
            clinicID = new SharedPerferenceHelper(this, "clinicIndex").getIntData("clinic Index");
        }
        imageId = new int[]{
                R.mipmap.home1501, R.mipmap.home1502, R.mipmap.home1503, R.mipmap.home1504,
                R.mipmap.home1505, R.mipmap.home1506, R.mipmap.home1507, R.mipmap.home1508,};
        ImageView adImage1 = this.findViewById(R.id.adImage1);
        ImageView adImage2 = this.findViewById(R.id.adImage2);
        // Both views start on the first image, so the banner shows something until the first swap
        // five seconds later.
        adImage1.setBackgroundResource(imageId[0]);
        adImage2.setBackgroundResource(imageId[0]);

        cf = new CommonFunction(getClass().getSimpleName(),
                this, false, 2001, 1100, clinicID);

        cf.startLog(CommandList.FlurryID);
        //check the network connect is ON
        if (!cf.isNetworkON()) {
            // Only warns; the rest of the setup still runs without a network.
            cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
        }

        mainScroll = findViewById(R.id.mainScrollLayout);
        zoomInId = new int[]{R.anim.animationzoomin1, R.anim.animationzoomin2, R.anim.animationzoomin3};
        zoomOutId = new int[]{R.anim.animationzoomout1, R.anim.animationzoomout2, R.anim.animationzoomout3};
        stopAnimation = false;
        counter = 0;
        mHandlerTime = new Handler();
        // First ad swap after 5000 ms; changeAD then re-posts itself at the same interval.
        mHandlerTime.postDelayed(changeAD, 5 * 1000);
        checkPermission();

        //設定切換畫面的事件
        int[] nextFunctionId = {R.id.functionLeft, R.id.functionRight};
        // The arrow buttons share the menu listener, which reads their view tags like any menu
        // button's.
        for (int id : nextFunctionId) {
            ImageButton bt = findViewById(id);
            bt.setOnClickListener(nextFunction);
        }
        share.showPopupMessage(baseActivity, 0);
        setupMenu();
    }

    /**
     * 設定 首頁的功能表選單
     */
    private void setupMenu() {
        //設定功能表用的按鈕
        int[] functionId = {R.id.function1, R.id.function2, R.id.function3, R.id.function4};
        // Entry i fills menu slot i and gets code MainMenuRegister + i. For example, slot 5
        // (second page, second button) gets 1006, which is MainMenuNews.
        Integer[] funcPageImageId = {
                R.drawable.chansn_home0100,
                R.drawable.chansn_home0200,
                R.drawable.chansn_home0300,
                R.drawable.chansn_home0400,
                R.drawable.chansn_home0500,
                R.drawable.chansn_home0600,
                R.drawable.chansn_home0700,
                R.drawable.chansn_home0800,
                R.drawable.chansn_home0900,
                R.drawable.chansn_home1000,
                R.drawable.chansn_home1100,
                R.drawable.chansn_home1200,
                R.drawable.chansn_home1300,
                R.drawable.chansn_home1400
        };
        // A local that finds the same view as the field. Each outer pass adds one inflated page,
        // so pages appear in order 0 to 3.
        ScrollLayout mainScroll;
        mainScroll = findViewById(R.id.mainScrollLayout);
        // Four pages of four slots give 16 buttons. With 14 images, slots 14 and 15 on the last
        // page are hidden and get no listener.
        for (int i = 0; i < 4; i++) {
            View pageContent = View.inflate(baseActivity, R.layout.main_menu_page, null);
            for (int j = 0; j < 4; j++) {
                ImageButton bt = pageContent.findViewById(functionId[j]);
                int index = i * 4 + j;
                if (index < funcPageImageId.length) {
                    bt.setBackgroundResource(funcPageImageId[index]);
                    int pageIndex = index + MainMenuRegister;
                    // Stored as a string; the click listener turns it back into a number with
                    // Integer.parseInt.
                    bt.setTag(String.valueOf(pageIndex));
                    bt.setVisibility(View.VISIBLE);
                    bt.setOnClickListener(nextFunction);
                } else {
                    bt.setVisibility(View.INVISIBLE);
                }
            }
            mainScroll.addView(pageContent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears any progress dialog still on screen when the activity comes back to the
        // foreground.
        if (statusShower != null) {
            if (statusShower.isShowing()) {
                statusShower.dismiss();
            }
        }
        //檢查個人化訊息是否有未顯示的。
        final SharedPerferenceHelper userList = new SharedPerferenceHelper(this, "UserInfo.ini");
        cf.nslog(userList.getData("notification"));
        final String notificationStr = userList.getData("notification");
        // The stored string "null" marks a message already shown, while a real null means nothing
        // was ever saved; either way no dialog appears.
        if (notificationStr == null || notificationStr.equals("null")) return;
        // Only a message of exactly three #-separated parts is shown, filling date, memo and title
        // in that order. For "A#B#C" the date view shows a publish-date label followed by A, memo
        // shows B and title C. Any other count is skipped and stays stored.
        String[] msgArr = notificationStr.split("#");
        if (msgArr.length == 3) {
            msgArr[0] = "發佈日期:" + msgArr[0];
            //列出個人化的訊息
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
            dialog.setContentView(R.layout.notification_view);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int[] locationViewId = {R.id.date, R.id.memo, R.id.title};
            for (int i = 0; i < 3; i++) {
                TextView tv = dialog.findViewById(locationViewId[i]);
                tv.setText(msgArr[i]);
            }
            //dissmIss的按鈕事件
            Button dissmis = dialog.findViewById(R.id.dissmiss);
            // Writing "null" both here and in the dismiss listener means every way of closing the
            // dialog keeps the message from appearing on the next onStart.
            dissmis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userList.saveItTo("notification", "null");
                    dialog.dismiss();
                }
            });
            //對話框關閉時，清除已顯示的訊息
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    userList.saveItTo("notification", "null");
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onResume() {
        cf.nslog("on resume");
        cf.checkService();
        // Sends 2006 to the service; callBackFunction(Bundle) handles flag 2006 by scrolling to
        // the page index the bundle carries.
        cf.sendMessageToService(2006);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cf.nslog("Stop services");
        // isStopService is reset to true on every menu click, so leaving for a child screen also
        // sends the stop message.
        if (isStopService) {
            cf.sendMessageToService(CommandPool.stopService);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending ad swap so the self-reposting runnable no longer touches views of a
        // destroyed activity.
        mHandlerTime.removeCallbacks(changeAD);
        cf.stopIntent();
    }

    /**
     * 設定按鍵判定
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                //詢問是否關閉程式
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle("離開？");
                adb.setMessage("請問是否離開範例診所APP?");
                adb.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (statusShower != null) {
                            if (statusShower.isShowing()) {
                                statusShower.dismiss();
                            }
                        }
                        // Stops the service at once, using a different command from the plain stop
                        // sent in onPause.
                        cf.sendMessageToService(CommandPool.stopServiceRightNow);
                        Intent returnIntent = new Intent();
                        // Reports RESULT_OK to the caller before finishing.
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                });
                adb.setNegativeButton("取消", null);
                adb.show();
                //改以其他按鍵碼交給父類別，避免執行預設的離開動作
                keyCode = KeyEvent.KEYCODE_0;
                break;
        }
        // With the key code replaced, back and home reach the parent as KEYCODE_0. The activity
        // therefore stays open until the dialog's confirm button finishes it, and other keys pass
        // through unchanged.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 切換廣告的執行緒
     */
    private final Runnable changeAD = new Runnable() {
        @Override
        public void run() {
            ImageView adImage1 = findViewById(R.id.adImage1);
            ImageView adImage2 = findViewById(R.id.adImage2);
            // Gives an index from 0 to length-1. With eight images, a random 0.6 gives (int)4.8 =
            // 4.
            int arrayIndex = (int) (Math.random() * imageId.length) % imageId.length;
            // This picks one of three effects, so zoomInId and zoomOutId must each hold at least
            // three entries, paired by position.
            int mode = ((int) (Math.random() * 3)) % 3;
            Animation animationZoomin = AnimationUtils.loadAnimation(baseActivity, zoomInId[mode]);
            Animation animationZoomout = AnimationUtils.loadAnimation(baseActivity, zoomOutId[mode]);
            // Even counts put the new image on adImage1 and hide adImage2. Odd counts put it on
            // adImage2 and show it over adImage1, so the two views take turns.
            if (counter % 2 == 0) { //0的時候換背景
                adImage1.setBackgroundResource(imageId[arrayIndex]);
                adImage1.setAnimation(animationZoomin);
                adImage2.setAnimation(animationZoomout);
            } else { //非0的時候換背景
                adImage2.setBackgroundResource(imageId[arrayIndex]);
                adImage1.setAnimation(animationZoomout);
                adImage2.setAnimation(animationZoomin);
            }
            // startNow begins both effects together, so the outgoing and incoming images animate
            // at the same time.
            animationZoomin.startNow();
            animationZoomout.startNow();
            if (counter % 2 == 0) {
                adImage2.setVisibility(View.INVISIBLE);
            } else {
                adImage2.setVisibility(View.VISIBLE);
            }
            // Re-posts only while stopAnimation is false; onDestroy removes any post still
            // pending.
            if (!stopAnimation) {
                mHandlerTime.postDelayed(this, 5 * 1000);
            }
            // Incremented after the views are set, so the next run targets the other view.
            counter = counter + 1;
        }
    };


    /**
     * 背景服務呼叫的接收動作
     */
    @Override
    public void callBackFunction(Bundle bundle) {
        super.callBackFunction(bundle);
        // For flag 2006 a page index of -1 means there is no page to restore, and the menu stays
        // where it is.
        int flag = bundle.getInt("Intent.Flag");

        switch (flag) {
            case 2006: //Move scrollView to Page..
                int targetPageIndex = bundle.getInt("Page Index");
                if (targetPageIndex != -1) {
                    mainScroll.setToScreen(targetPageIndex);
                    // Reports -1 back, the value sendPageToService documents as no page to move
                    // to, once the menu has been moved.
                    sendPageToService(-1);
                }
                break;
        }
    }

    @Override
    public void callBackFunction(int requestCode) {
        Intent it = new Intent();
        int goToPage = 0;
        boolean ifToPage = false;
        // For 10041 the screen depends on the type saved when a menu button was pressed. Only
        // online booking, remind, refill remind and booking by date open anything; any other
        // type, including MainMenuOnlineBookingReader, opens nothing.
        switch (requestCode) {
            case 10041:
                ifToPage = true;
                if (type == MainMenuOnlineBooking) { //網路預約
                    it.setClass(this, OnLineClinicHourList.class);
                } else if (type == MainMenuRemind) { //看診清單
                    it.setClass(this, RemindDataList.class);
                } else if (type == MainMenuRefillRemind) {
                    it.setClass(this, RefillRemindDataList.class);
                } else if (type == MainMenuOnlineBookingSetup) {
                    it.setClass(this, OnLineBookingSetup.class);
                } else {
                    ifToPage = false;
                }
                break;
            // 10042 and 10032 only show an alert and open nothing.
            case 10042:
                cf.ShowAlertDialog(CommandPool.showAlertDialog_notGetClinicHourTable, 0);
                break;
            case 10032:
                cf.ShowAlertDialog(CommandPool.showAlertDialog_notGetRegisterListTable, 0);
                break;
            // 10031 opens the department register screen with request code 5001; screens opened
            // under 10041 use request code 0.
            case 10031:
                ifToPage = true;
                goToPage = 5001;
                cf.setGoToNextPage(true);
                it.setClass(this, DepartmentRegisterReader.class);
                break;
            default:
                //do nothing
                break;
        }

        // The page is reported before startActivityForResult, the same order the click listener
        // keeps.
        if (ifToPage) {
            sendPageToService(mainScroll.getCurScreen()); //先送此頁才進到下一頁

            cf.setGoToNextPage(false);
            it.putExtra("clinic Index", clinicID);
            startActivityForResult(it, goToPage);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1902 from any child screen starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP
        // and closes this menu. If MainActivity is already in the task, everything above it is
        // closed; other result codes are ignored.
        switch (resultCode) {
            case 1902:
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * 按鈕動作的事件
     */
    private final View.OnClickListener nextFunction = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int tag;
            cf.checkService();
            Intent it = new Intent();
            // A tag that is not a number makes parseInt throw, so every view using this listener
            // needs a numeric tag. Numbers with no case fall to default and do nothing.
            tag = Integer.parseInt(String.valueOf(v.getTag()));
            isStopService = true;
            // Cases that return finish the press here. Cases that break set the target class and
            // fall through to the shared code at the end, which opens it.
            switch (tag) {
                case MainMenuSystemInfo: //資訊
                    it.setClass(MainMenuHospitalChansn.this, Info.class);
                    break;
                case MainMenuTeam: //門診團隊
                    it.setClass(MainMenuHospitalChansn.this, Team.class);
                    break;
                case MainMenuRegister: //掛號
                    if (!cf.isNetworkON()) {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                        return;
                    }
                    // Registration only sends request 1003 to the service; no screen opens from
                    // this branch.
                    cf.sendMessageToService(1003);
                    return;
                case MainMenuOnlineBooking: //網路預約
                case MainMenuRemind: //看診清單
                case MainMenuOnlineBookingSetup: //依日期預約
                    if (!cf.isNetworkON()) {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                        return;
                    }
                    //結果於 callBackFunction 中處理
                    type = tag;
                    cf.sendMessageToService(1004);
                    return;
                case MainMenuPaper: //報紙
                    if (!cf.isNetworkON()) {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                        return;
                    }
                    it.setClass(MainMenuHospitalChansn.this, Paper.class);
                    break;
                case MainMenuNews: //消息磚
                    if (!cf.isNetworkON()) {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                        return;
                    }
                    it.setClass(MainMenuHospitalChansn.this, NewsList.class);
                    break;
                case MainMenuRefillRemind: //領藥提醒
                    if (!cf.isNetworkON()) {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                        return;
                    }
                    type = tag;
                    cf.sendMessageToService(1004);
                    return;
                case MainMenuOnlineBookingReader: //網路報到
                    if (cf.isNetworkON()) {
                        type = tag;
                        it.setClass(MainMenuHospitalChansn.this, OnLineBookingReaderDataInput.class);
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                        return;
                    }
                    break;
                case MainMenuMap: //到院資訊Map
                    if (!cf.isNetworkON()) {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                        return;
                    }
                    it.setClass(MainMenuHospitalChansn.this, Map.class);
                    break;
                case MainMenuAbout: //About application
                    it.setClass(MainMenuHospitalChansn.this, About.class);
                    break;
                case MainMenuPhone: //撥打電話
                    // Returns without reporting the page or starting an activity.
                    cf.callThePhone();
                    return;
                case MainMenuChangeClinic: //切換分院
                    if (!cf.isNetworkON()) {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                        return;
                    }
                    it.setClass(MainMenuHospitalChansn.this, ChangeClinic.class);
                    break;
                case 2001: {
                    // Pages run from 0 to 3, so a left press on page 0 does nothing.
                    int currentScrollIndex = mainScroll.getCurScreen();
                    if (currentScrollIndex > 0) {
                        mainScroll.snapToScreen(currentScrollIndex - 1);
                    }
                    return;
                }
                case 2002: {
                    int currentScrollIndex = mainScroll.getCurScreen();
                    // 3 is the last of the four pages built by setupMenu, so a right press there
                    // does nothing.
                    if (currentScrollIndex < 3) {
                        mainScroll.snapToScreen(currentScrollIndex + 1);
                    }
                    return;
                }
                default:
                    return;
            }
            // Each opened screen gets its menu code both as the "Page Index" extra and as the
            // request code. For example, the news button starts NewsList with request code 1006
            // and extra 1006.
            sendPageToService(mainScroll.getCurScreen());
            cf.setGoToNextPage(false);
            it.putExtra("clinic Index", clinicID);
            it.putExtra("Page Index", tag);
            startActivityForResult(it, tag);
        }
    };

    /**
     * 告訴背景服務 目前視窗的索引值
     *
     * @param index 頁面索引值，如果當其值為-1，表示沒有需要移動的頁面
     */
    protected void sendPageToService(int index) {
        // Flag 2005 carries the index under the same "Page Index" key that
        // callBackFunction(Bundle) reads for flag 2006.
        Bundle bundle = new Bundle();
        bundle.putInt("Page Index", index);
        bundle.putInt("Intent.Flag", 2005);
        cf.sendMessageToService(bundle);
    }

    /**
     * 依系統版本要求撥打電話與推播通知的權限
     */

    private void checkPermission() {

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions ask for
        // CALL_PHONE alone.
        if (Build.VERSION.SDK_INT >= 33) {
            String para[] = {
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.POST_NOTIFICATIONS,
            };
            // When something is missing, the request narrows to just the missing permissions and
            // takes the matching rationale. If both are missing para keeps both; if one is missing
            // para is replaced by that one.
            if (!EasyPermissions.hasPermissions(this, para)) {
                String rational = "";
                if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE) &&
                        !EasyPermissions.hasPermissions(this, Manifest. permission.POST_NOTIFICATIONS)) {
                    rational = "請授權App使用電話的權限以提供撥打電話功能使用與授權推播權限提供院內傳送最新訊息，若您選擇不予授權，撥打電話功能與訊息功能將會失效。";
                } else if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
                    String _para[] = {Manifest.permission.CALL_PHONE};
                    rational = "請授權App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。";
                    para = _para;
                } else if (!EasyPermissions.hasPermissions(this, Manifest. permission.POST_NOTIFICATIONS)) {
                    String _para[] = {Manifest. permission.POST_NOTIFICATIONS};
                    rational = "請授權推播權限提供院內最新訊息使用，若您選擇不予授權，將收不到院內的通知訊息。";
                    para = _para;
                }

                // Both branches use request code 123, with the same theme and button texts.
                EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 123, para)
                        .setRationale(rational)
                        .setTheme(R.style.ThemePermission)
                        .setNegativeButtonText("現在不授權使用，下次再決定")
                        .setPositiveButtonText("我再選擇一次")
                        .build()
                );

            }
        } else {
            // If CALL_PHONE is already granted, no prompt is shown.
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
                String para[] = {Manifest.permission.CALL_PHONE};
                String rationale = "App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。";
                EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 123, para)
                        .setRationale(rationale)
                        .setTheme(R.style.ThemePermission)
                        .setNegativeButtonText("現在不授權使用，下次再決定")
                        .setPositiveButtonText("我再選擇一次")
                        .build()
                );

            }
        }
    }
}

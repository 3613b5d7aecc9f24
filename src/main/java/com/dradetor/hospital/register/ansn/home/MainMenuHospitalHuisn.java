/*
 * Runs the app's home menu: a four-page scrolling grid of fourteen function buttons, a fixed bar
 * of extra buttons, a two-image banner that swaps every five seconds, and the member name and
 * badge. Every button click goes through nextFunction, which reads the view's numeric tag and
 * either acts in place, sends a request to the background service through cf and waits for
 * callBackFunction(int), or starts another activity with the clinic index and a request code.
 * Before leaving, the current page is sent to the service; onResume asks for it back and
 * callBackFunction(Bundle) restores it. MemberManager reports login and push events through
 * memberManagerCallback, which refreshes the badge or opens another screen.
 */
package com.dradetor.hospital.register.ansn.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.dradetor.hospital.register.ansn.function.FansClub;
import com.dradetor.hospital.register.ansn.function.Info;
import com.dradetor.hospital.register.ansn.function.Map;
import com.dradetor.hospital.register.ansn.function.NewsList;
import com.dradetor.hospital.register.ansn.function.OnLineClinicHourList;
import com.dradetor.hospital.register.ansn.function.Paper;
import com.dradetor.hospital.register.ansn.function.Team;
import com.dradetor.hospital.register.ansn.function.WebPage;
import com.dradetor.hospital.register.ansn.refillremind.RefillRemindDataList;
import com.dradetor.hospital.register.ansn.register.DepartmentRegisterReader;
import com.dradetor.hospital.register.ansn.report.ReportMenu;
import com.dradetor.hospital.register.ansn.rf.RFPushActivity;
import com.dradetor.mobile.library.data.PushNewsItem;
import com.dradetor.mobile.member.MemberItem;
import com.dradetor.mobile.member.tool.MemberManager;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.CheckIdentityItem;
import com.dradetor.mobile.register.common.libary.data.RFPushItem;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.CheckIdentityByIdNo;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;
import com.google.gson.Gson;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class MainMenuHospitalHuisn extends CommonFunctionCallBackActivity {
    private final Context baseActivity = this;
    /**
     * Banner background resources; changeAD picks a random entry for whichever of the two banner
     * views is about to zoom in.
     */
    private int[] imageId;
    private int[] zoomOutId;
    private Handler mHandlerTime;
    /**
     * Number of banner swaps so far; its parity decides which banner view gets the new image and
     * the zoom-in animation.
     */
    private int counter;
    /**
     * Set in onDestroy so a changeAD run already in progress does not post itself again.
     */
    private boolean stopAnimation;
    private ScrollLayout mainScroll;
    private int[] zoomInId;
    /**
     * Reset to true on every click in nextFunction and read in onPause, which stops the service
     * only while it is true.
     */
    public boolean isStopService = true;
    private CommonFunction cf;
    /**
     * Tag of the last booking button pressed; callBackFunction(int) reads it when command 10041
     * arrives to choose the next screen, and returns without navigating if it matches neither
     * expected tag.
     */
    private int type = 0;
    private ApplicationShare share;
    /**
     * Taken from the "clinic Index" intent extra, or from shared preferences when the extra is
     * absent; it is passed to cf, MemberManager and every screen started from here.
     */
    private int clinicID;
    private ImageButton functionMember;
    private TextView memberNameTV;
    /**
     * Tags 1001 to 1014 are the values setupMenu assigns to grid slots 0 to 13, in the order of
     * its drawable array, so the drawable order and these constants must stay aligned.
     */
    private static final int MainMenuRegister = 1001;//立即掛號
    private static final int MainMenuOnlineBooking = 1002;//預約掛號
    private static final int MainMenuReport = 1003;//檢查報告
    private static final int MainMenuOnlineBookingReader = 1004;//預約掛號(讀卡)
    private static final int MainMenuPaper = 1005;//衛教單張
    private static final int MainMenuRefillRemind = 1006;//領藥提醒
    private static final int MainMenuNews = 1007;//最新消息
    private static final int MainMenuTeam = 1008;//醫療團隊
    private static final int MainMenuAbout = 1009;//關於我們
    private static final int MainMenuPhone = 1010;//掛號電話撥打
    private static final int MainMenuMap = 1011;//院約資訊
    private static final int MainMenuFans = 1012;//粉絲專頁
    private static final int MainMenuChangeClinic = 1013;//院所選擇
    private static final int MainMenuSystemInfo = 1014;//系統資訊
    private AlertDialog progressDialog;
    /**
     * Dismisses any earlier dialog first so that progressDialog only ever refers to the dialog on
     * screen; hideCover can then close it from onStart, the report callback or the exit dialog.
     */
    private void showCover(String title, String message) {
        hideCover();
        Log.d("Show Covery", this.getClass().getSimpleName());
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CoveryStyle);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        builder.setView(dialogView);
        builder.setCancelable(true);
        progressDialog = builder.create();
        progressDialog.show();
    }
    private void hideCover() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * Registered with MemberManager in onCreate through memberManagerConfig and removed in
     * onDestroy; each method updates the badge or navigates away depending on the login-lock
     * setting.
     */
    private final MemberManager.MemberManagerCallback memberManagerCallback = new MemberManager.MemberManagerCallback() {
        @Override
        public void verificationSuccess() {
            // After a successful verification the badge and name are refreshed and the RF push
            // screen opens with isFromMember false.
            updateMemberIcon();
            goRFBooking(false);
        }

        @Override
        public void verificationFail() {
            // When login is locked, a failed verification sends the user back to MainActivity in a
            // new task with the old one cleared, and this menu finishes; otherwise the menu stays
            // as it is.
            if (share.isLoginLock()) {
                Intent intent = new Intent();
                intent.setClass(baseActivity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void updatePushCountSuccess() {
            updateMemberIcon();
        }

        @Override
        public void logoutSuccess() {
            if (share.isLoginLock()) {
                Intent intent = new Intent();
                intent.setClass(baseActivity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                updateMemberIcon();
            }
        }

        @Override
        public void pushNewsItemClick(PushNewsItem pushNewsItem) {
            // The push item's action is JSON whose "rf" field is itself a JSON string; it is
            // parsed into share.rfPushItem before RFPushActivity opens, so that screen can read it
            // from the shared application object. If the action is not valid JSON or has no "rf"
            // field, the exception is printed and nothing opens.
            try {
                JSONObject jsonObject = new JSONObject(pushNewsItem.getAction());
                Gson gson = new Gson();
                share.rfPushItem = gson.fromJson(jsonObject.getString("rf"), RFPushItem.class);
                goRFBooking(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Opens the system notification settings for this app, adding both the standard extras and the
     * "app_package"/"app_uid" pair. If starting that screen throws, it falls back to the app's
     * details page in system settings.
     */
    public static void enableNotification(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }
    /**
     * NO_HISTORY keeps RFPushActivity out of the back stack once the user leaves it;
     * setGoToNextPage(false) is called before starting it, as in every other navigation path here.
     */
    private void goRFBooking(boolean isFromMember) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("Is From Member", isFromMember);
        intent.setClass(baseActivity, RFPushActivity.class);
        cf.setGoToNextPage(false);
        startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hospital_huisn);
        this.share = (ApplicationShare) getApplication();
        getWindow().setStatusBarColor(Color.argb(255, 159, 41, 37));
        Intent intent = getIntent();
        // A value of -1 means the starting intent carried no clinic index, so the last one saved
        // in the "clinicIndex" preferences is used instead.
        clinicID = intent.getIntExtra("clinic Index", -1);
        if (clinicID == -1) {
            SharedPerferenceHelper subSharedPerferenceHelper = new SharedPerferenceHelper(this, "clinicIndex");
            clinicID = subSharedPerferenceHelper.getIntData("clinic Index");
        }
        imageId = new int[]{R.mipmap.home1601, R.mipmap.home1602};
        ImageView adImage1Imgv = findViewById(R.id.adImage1);
        adImage1Imgv.setBackgroundResource(imageId[0]);
        ImageView adImage2Imgv = findViewById(R.id.adImage2);
        // Both banner views start with the first image, so the first swap in changeAD does not
        // show an empty view.
        adImage2Imgv.setBackgroundResource(imageId[0]);
        // cf is created only after clinicID is resolved because the clinic index is passed into
        // its constructor.
        cf = new CommonFunction(getClass().getSimpleName(), this, false, 2001, 1100, clinicID);
        cf.startLog(CommandList.FlurryID);
        if (!cf.isNetworkON()) {
            cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
        }
        mainScroll = findViewById(R.id.mainScrollLayout);
        zoomInId = new int[]{R.anim.animationzoomin1, R.anim.animationzoomin2, R.anim.animationzoomin3};
        zoomOutId = new int[]{R.anim.animationzoomout1, R.anim.animationzoomout2, R.anim.animationzoomout3};
        stopAnimation = false;
        counter = 0;
        mHandlerTime = new Handler();
        // The first banner swap runs five seconds after creation; changeAD then schedules itself
        // again.
        mHandlerTime.postDelayed(changeAD, 5000);
        // These fixed-bar buttons share the grid's click listener; no tag is set on them here, so
        // nextFunction parses whatever tag each view already has, and the nested switch handles
        // 2001 to 2005.
        int[] idArray = {R.id.functionLeft, R.id.functionRight, R.id.functionMember, R.id.functionRadio, R.id.functionMail};
        for (int id : idArray) {
            ImageButton imgBtn = findViewById(id);
            imgBtn.setOnClickListener(nextFunction);
        }
        functionMember = findViewById(R.id.functionMember);
        memberNameTV = findViewById(R.id.memberNameTV);
        // Verification runs only when configuration succeeded; its result comes back through
        // memberManagerCallback rather than as a return value.
        boolean isConfig = CommonFunction.memberManagerConfig(baseActivity, clinicID, share.fcmHelper.getDeviceToken(), false, share.getMemo("memberMemo"), memberManagerCallback);
        if (isConfig) {
            MemberManager.getInstance().verification();
        }
        share.showPopupMessage(baseActivity, 0);
        checkPermission();
        setupMenu();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Any cover dialog left over from an earlier report lookup is closed when the menu becomes
        // visible again.
        hideCover();
        SharedPerferenceHelper UserList = new SharedPerferenceHelper(this, "UserInfo.ini");
        cf.nslog(UserList.getData("notification"));
        // The stored notice has the form "date#memo#title"; the text "null" marks that there is
        // nothing to show. For example "a#b#c" splits into three parts and fills the date, memo
        // and title views in that order, with a prefix added to the date. A value with any other
        // number of '#'-separated parts is neither shown nor cleared.
        String notification = UserList.getData("notification");
        if (notification != null && !notification.equals("null")) {
            String[] notifications = notification.split("#");
            if (notifications.length == 3) {
                notifications[0] = "發佈日期:" + notifications[0];
                Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
                dialog.setContentView(R.layout.notification_view);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                int[] textViewId = {R.id.date, R.id.memo, R.id.title};
                for (int i = 0; i < 3; i++) {
                    TextView tv = dialog.findViewById(textViewId[i]);
                    tv.setText(notifications[i]);
                }
                Button button = dialog.findViewById(R.id.dissmiss);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The stored notice is reset to "null" both when the button is pressed and
                        // when the dialog is dismissed in any other way, so each notice is shown
                        // once.
                        UserList.saveItTo("notification", "null");
                        dialog.dismiss();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        UserList.saveItTo("notification", "null");
                    }
                });
                dialog.show();
            }
        }
        // The badge is refreshed on every start so that push counts or logins that changed while
        // another screen was open are shown.
        updateMemberIcon();
    }
    /**
     * Shared by the grid buttons and the fixed bar. Cases that return do their own work; cases
     * that break fall to the common tail, which saves the current page, puts the clinic and page
     * index into the intent and starts it with the tag as the request code. A tag that is not an
     * integer makes parseInt throw.
     */
    private final View.OnClickListener nextFunction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cf.checkService();
            Intent intent = new Intent();
            int index = Integer.parseInt(String.valueOf(v.getTag()));
            isStopService = true;
            switch (index) {
                case MainMenuRegister: {//1001(立即掛號)
                    if (!cf.isNetworkON()) {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                    } else {
                        // No screen opens here; the service is asked for data and the outcome
                        // arrives in callBackFunction(int) as command 10031 or 10032.
                        cf.sendMessageToService(1003);
                    }
                }
                return;
                case MainMenuOnlineBooking: {//1002(一般掛號預約)
                    if (cf.isNetworkON()) {
                        // type records the button so that callBackFunction(int) knows which screen
                        // to open when command 10041 arrives after the request below.
                        type = index;
                        cf.sendMessageToService(1004);
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                    }
                }
                return;
                case MainMenuOnlineBookingReader: {//1004(讀卡機預約補報)
                    if (cf.isNetworkON()) {
                        type = index;
                        intent.setClass(baseActivity, OnLineBookingReaderDataInput.class);
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                        return;
                    }
                }
                break;
                case MainMenuReport: {//1003(檢查報告)
                    if (cf.isNetworkON()) {
                        // The report screen needs a verified member, whose ID number and birthday
                        // are checked against the clinic before it opens.
                        if (MemberManager.getInstance().isMemberVerification()) {
                            showCover("", "驗證中");
                            MemberItem mi = MemberManager.getInstance().getMemberItem();
                            String birthday = mi.getBirthday();
                            // The birthday is read as a three-digit Minguo year followed by month
                            // and day, so it needs at least seven characters. For example
                            // "0850315" gives 85 + 1911 = 1996, month 3 and day 15, formatted as
                            // "19960315".
                            int year = Integer.parseInt(birthday.substring(0, 3)) + 1911;
                            int month = Integer.parseInt(birthday.substring(3, 5));
                            int day = Integer.parseInt(birthday.substring(5, 7));
                            birthday = String.format(Locale.TAIWAN, "%d%02d%02d", year, month, day);
                            // The check runs asynchronously; the cover shown above stays until the
                            // callback, which hides it whether the check passes or fails.
                            CheckIdentityByIdNo.getData(clinicID, mi.getIdNo(), birthday, new CheckIdentityByIdNo.Callback() {
                                @Override
                                public void result(boolean isSuccess, CheckIdentityItem rowData) {
                                    if (isSuccess) {
                                        Intent intent = new Intent();
                                        intent.putExtra("check identity item", new Gson().toJson(rowData));
                                        intent.setClass(MainMenuHospitalHuisn.this, ReportMenu.class);
                                        sendPageToService(mainScroll.getCurScreen());
                                        cf.setGoToNextPage(false);
                                        intent.putExtra("clinic Index", clinicID);
                                        intent.putExtra("Page Index", index);
                                        // index is the tag captured from the click, so the report
                                        // screen's request code and "Page Index" are both 1003.
                                        startActivityForResult(intent, index);
                                    } else {
                                        cf.ShowAlertDialog("檢驗報告", "沒有病歷號", 0);
                                    }
                                    hideCover();
                                }
                            });
                        } else {
                            // A logged-in member who is not yet verified is asked to wait; a
                            // member who is not logged in gets a dialog whose button starts the
                            // login flow.
                            if (MemberManager.getInstance().isLogin()) {
                                cf.ShowAlertDialog("", "尚未取得會員資訊，請稍後再試。", 0);
                            } else {
                                new AlertDialog.Builder(baseActivity)
                                        .setTitle("會員登入")
                                        .setMessage("請先登入會員。若是尚無會員帳號，請先登入。")
                                        .setNeutralButton("我瞭解了", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                MemberManager.getInstance().start();
                                            }
                                        }).show();

                            }
                        }
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                        return;
                    }
                }
                return;
                case MainMenuPaper: {//1005
                    if (cf.isNetworkON()) {
                        intent.setClass(baseActivity, Paper.class);
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                        return;
                    }
                }
                break;
                case MainMenuRefillRemind: { //1006(領藥提醒)
                    if (cf.isNetworkON()) {
                        intent.setClass(baseActivity, RefillRemindDataList.class);
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                        return;
                    }
                }
                break;
                case MainMenuNews: { //-1007 (最新消息)
                    if (cf.isNetworkON()) {
                        intent.setClass(baseActivity, NewsList.class);
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                        return;
                    }
                }
                break;
                case MainMenuTeam: {//1008 醫療團隊
                    // Team, About and System Info open without a network check, unlike the other
                    // screens.
                    intent.setClass(baseActivity, Team.class);
                }
                break;
                case MainMenuAbout: { //-1009 關於我們
                    intent.setClass(baseActivity, About.class);
                }
                break;
                case MainMenuPhone: {//1010 致電
                    // Dialing is handled entirely by cf; nothing is started here and the page is
                    // not saved.
                    cf.callThePhone();
                }
                return;
                case MainMenuMap: {//1011
                    if (cf.isNetworkON()) {
                        intent.setClass(baseActivity, Map.class);
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                        return;
                    }
                }
                break;
                case MainMenuFans: {//1012
                    if (cf.isNetworkON()) {
                        intent.setClass(baseActivity, FansClub.class);
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                        return;
                    }
                }
                break;
                case MainMenuChangeClinic: {//1013
                    if (cf.isNetworkON()) {
                        intent.setClass(baseActivity, ChangeClinic.class);
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                        return;
                    }
                }
                break;
                case MainMenuSystemInfo: { //-1014
                    intent.setClass(baseActivity, Info.class);
                }
                break;
                // Tags outside 1001 to 1014 belong to the fixed bar; any tag not listed below is
                // ignored.
                default: {
                    switch (index) {
                        case 2001: {//切換到上一頁
                            int page = mainScroll.getCurScreen();
                            // Paging stops at the first page; a click there does nothing.
                            if (page > 0) {
                                mainScroll.snapToScreen(page - 1);
                            }
                        }
                        return;
                        case 2002: {//切換到下一頁
                            int page = mainScroll.getCurScreen();
                            // The last page index is 3 because setupMenu builds four pages.
                            int maxScreen = 4 - 1;
                            if (page < maxScreen) {
                                mainScroll.snapToScreen(page + 1);
                            }
                        }
                        return;
                        case 2003: {//會員中心
                            // Only the case of logged in but not yet verified is blocked;
                            // logged-out and verified members both enter the member flow.
                            if (!MemberManager.getInstance().isMemberVerification() && MemberManager.getInstance().isLogin()) {
                                cf.ShowAlertDialog("會員中心", "尚未取得會員資訊，請稍後再試。", 0);
                            } else {
                                MemberManager.getInstance().start();
                            }
                            return;
                        }
                        case 2004: {//開啟資訊公告網頁
                            Intent parkingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.hospital.example/information-broadcast.php"));
                            // The announcement page opens in an external browser; the page is not
                            // saved and no result is expected.
                            parkingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(parkingIntent);
                        }
                        return;
                        case 2005: {
                            intent.setClass(baseActivity, WebPage.class);
                        }
                        break;
                        default: {
                            return;
                        }
                    }
                }
                break;
            }
            // Common tail for the cases that break: the page is saved so onResume can restore it
            // after this screen returns.
            sendPageToService(mainScroll.getCurScreen());
            cf.setGoToNextPage(false);
            intent.putExtra("clinic Index", clinicID);
            intent.putExtra("Page Index", index);
            startActivityForResult(intent, index);
        }
    };
    @Override
    protected void onResume() {
        cf.nslog("on resume");
        // Asking the service with 2006 triggers the page restore handled in
        // callBackFunction(Bundle).
        cf.checkService();
        cf.sendMessageToService(2006);
        super.onResume();
    }
    private void setupMenu() {
        // Builds four pages of four slots each. Slot index = row + page × 4 and its tag is index +
        // 1001; for example page 2, row 1 gives index 9 and tag 1010, the phone button. Only
        // fourteen drawables exist, so on the last page rows 2 and 3 are hidden and have no
        // listener.
        int[] functionLayout = {R.id.function1, R.id.function2, R.id.function3, R.id.function4};
        Integer[] functionImgResourceID = {
                R.drawable.huisn_home0100, R.drawable.huisn_home0200,
                R.drawable.huisn_home0300, R.drawable.huisn_home0400,
                R.drawable.huisn_home0500, R.drawable.huisn_home0600,
                R.drawable.huisn_home0700, R.drawable.huisn_home0800,
                R.drawable.huisn_home0900, R.drawable.huisn_home1000,
                R.drawable.huisn_home1100, R.drawable.huisn_home1200,
                R.drawable.huisn_home1300, R.drawable.huisn_home1400,
        };
        ScrollLayout mainScrollLayout = findViewById(R.id.mainScrollLayout);
        for (int page = 0; page < 4; page++) {
            View view = View.inflate(baseActivity, R.layout.main_menu_page, null);
            for (int row = 0; row < 4; row++) {
                int index = row + page * 4;
                ImageButton imgBtn = view.findViewById(functionLayout[row]);
                if ((index) < functionImgResourceID.length) {
                    imgBtn.setBackgroundResource(functionImgResourceID[index]);
                    imgBtn.setTag(String.valueOf(index + 1001));
                    imgBtn.setVisibility(View.VISIBLE);
                    imgBtn.setOnClickListener(nextFunction);
                } else {
                    imgBtn.setVisibility(View.INVISIBLE);
                }
            }
            mainScrollLayout.addView(view);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag and removeCallbacks together stop the banner loop: one clears a pending post,
        // the other stops a run already under way from posting again.
        stopAnimation = true;
        mHandlerTime.removeCallbacks(changeAD);
        cf.stopIntent();
        // The callback is removed so MemberManager, which outlives this activity, no longer calls
        // into a destroyed screen.
        MemberManager.getInstance().removeCallback(memberManagerCallback);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://表示按了'返回'
            // Back and Home both show an exit prompt; confirming tells the service to stop at
            // once, sets RESULT_OK for the caller and finishes.
            case KeyEvent.KEYCODE_HOME: {
                AlertDialog.Builder alert = new AlertDialog.Builder( this);
                alert.setTitle("離開？");
                alert.setMessage("請問是否離開範例醫療體系APP?");
                alert.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        hideCover();
                        cf.sendMessageToService(CommandPool.stopServiceRightNow);
                        Intent resultIntent = new Intent();
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    }
                });
                alert.setNegativeButton("取消", null);
                alert.show();
                // the key is swallowed so the default handling does not close the activity
                keyCode = KeyEvent.KEYCODE_0;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void callBackFunction(Bundle b) {
        super.callBackFunction(b);
        switch (b.getInt("Intent.Flag")) {
            case 2006: {//返回上次選擇的頁碼
                // -1 means no page is stored. After restoring, -1 is sent back so a later resume
                // without a new page does not jump again.
                int index = b.getInt("Page Index");
                if (index != -1) {
                    mainScroll.setToScreen(index);
                    sendPageToService(-1);
                }
            }
            break;
        }
    }
    @Override
    public void callBackFunction(int command) {
        // Handles the service's replies to the booking and register requests sent from
        // nextFunction; failure codes show an alert and unknown commands are ignored.
        Intent intent = new Intent();
        int requestCode = 0;
        if (command == 10041) {
            if (type == MainMenuOnlineBooking) {//線上預約 或 領藥提醒
                intent.setClass(baseActivity, OnLineClinicHourList.class);
            } else if (type == MainMenuRefillRemind) {
                intent.setClass(baseActivity, RefillRemindDataList.class);
            } else {
                return;
            }
        } else if (command == 10042) {
            cf.ShowAlertDialog(CommandPool.showAlertDialog_notGetClinicHourTable, 0);
            return;
        } else if (command == 10031) {
            cf.setGoToNextPage(true);
            intent.setClass(baseActivity, DepartmentRegisterReader.class);
            // The register screen uses request code 5001; the booking screens use the default 0.
            requestCode = 5001;
        } else if (command == 10032) {
            cf.ShowAlertDialog(CommandPool.showAlertDialog_notGetRegisterListTable, 0);
            return;
        } else {
            return;
        }
        sendPageToService(mainScroll.getCurScreen());
        cf.setGoToNextPage(false);
        intent.putExtra("clinic Index", clinicID);
        startActivityForResult(intent, requestCode);
    }
    /**
     * The UI work is posted to the main thread so this can be called from the MemberManager
     * callbacks.
     */
    private void updateMemberIcon() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int[] level = {
                        R.drawable.join000000, R.drawable.join000100, R.drawable.join000200, R.drawable.join000300,
                        R.drawable.join000400, R.drawable.join000500, R.drawable.join000600, R.drawable.join000700,
                        R.drawable.join000800, R.drawable.join000900, R.drawable.join001000,
                };
                int count = MemberManager.getInstance().getPushNewsCount();
                // The push count is capped at 10 so it stays inside the eleven badge images; a
                // count of 14, for example, shows the last image.
                count = count >= 10 ? 10 : count;
                functionMember.setBackgroundResource(level[count]);
                if (MemberManager.getInstance().isMemberVerification()) {
                    memberNameTV.setText(MemberManager.getInstance().getMemberItem().getName());
                } else {
                    memberNameTV.setText("會員登入");
                }
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        cf.nslog("Stop services");
        // Each menu click sets isStopService to true, so leaving this screen normally stops the
        // service unless other code has reset the flag.
        if (isStopService) {
            cf.sendMessageToService(CommandPool.stopService);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The menu is replaced by a fresh MainActivity and finishes, so the user goes back through
        // that screen.
        if (resultCode == 1902) {//狀況：目前會員未登入，點選登入之後重新登入。
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
    /**
     * Swaps the banner every five seconds while stopAnimation is false. On even counts adImage1
     * gets the new image and zooms in while adImage2 zooms out and is hidden; on odd counts the
     * roles swap and adImage2 is shown.
     */
    private final Runnable changeAD = new Runnable() {
        public void run() {
            ImageView adImage1 = findViewById(R.id.adImage1);
            ImageView adImage2 = findViewById(R.id.adImage2);
            // With two images, Math.random() × 2 lies in [0, 2), so the cast gives 0 or 1 and the
            // modulo leaves it unchanged.
            int index = (int) (Math.random() * imageId.length) % imageId.length;
            // This picks one of the three zoom-in/zoom-out pairs at random; zoomIn and zoomOut always come
            // from the same pair.
            int j = (int) (Math.random() * 3) % 3;
            Animation zoomIn = AnimationUtils.loadAnimation(baseActivity, zoomInId[j]);
            Animation zoomOut = AnimationUtils.loadAnimation(baseActivity, zoomOutId[j]);
            if (counter % 2 == 0) {
                adImage1.setBackgroundResource(imageId[index]);
                adImage1.setAnimation(zoomIn);
                adImage2.setAnimation(zoomOut);
            } else {
                adImage2.setBackgroundResource(imageId[index]);
                adImage1.setAnimation(zoomOut);
                adImage2.setAnimation(zoomIn);
            }
            zoomIn.startNow();
            zoomOut.startNow();
            if (counter % 2 == 0) {
                adImage2.setVisibility(View.INVISIBLE);
            } else {
                adImage2.setVisibility(View.VISIBLE);
            }
            if (!stopAnimation) {
                mHandlerTime.postDelayed(this, 5000);
            }
            counter++;
        }
    };
    /**
     * Flag 2005 tells the service to store the page; onResume's 2006 request reads it back, and -1
     * clears it.
     */
    protected void sendPageToService(int pageIndex) {
        Bundle b = new Bundle();
        b.putInt("Page Index", pageIndex);
        b.putInt("Intent.Flag", 2005);
        cf.sendMessageToService(b);
    }

    private void checkPermission() {
        // From API 33 on, posting notifications also needs a runtime permission, so both
        // permissions are checked there; older versions only ask for the phone permission.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            String[] perms = {Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS};
            if (!EasyPermissions.hasPermissions(this, perms)) {
                String message = "";
                // When both permissions are missing both are requested with one combined message;
                // otherwise perms is narrowed to the one still missing, with its own message.
                if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE) && !EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    message = "請授權App使用電話的權限以提供撥打電話功能使用與授權推播權限提供院內傳送最新訊息，若您選擇不予授權，撥打電話功能與訊息功能將會失效。";
                } else if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
                    perms = new String[]{Manifest.permission.CALL_PHONE};
                    message = "請授權App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。";
                } else if (!EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    perms = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                    message = "請授權推播權限提供院內最新訊息使用，若您選擇不予授權，將收不到院內的通知訊息。";
                }
                // Request code 123 identifies this request in the EasyPermissions result
                // callbacks.
                EasyPermissions.requestPermissions(
                        new PermissionRequest.Builder(this, 123, perms)
                                .setRationale(message)
                                .setTheme(R.style.ThemePermission)
                                .setNegativeButtonText("現在不授權使用，下次再決定")
                                .setPositiveButtonText("我再選擇一次")
                                .build());
            }
        } else {
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
                EasyPermissions.requestPermissions(
                        new PermissionRequest.Builder(this, 123, Manifest.permission.CALL_PHONE)
                                .setRationale("App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。")
                                .setTheme(R.style.ThemePermission)
                                .setNegativeButtonText("現在不授權使用，下次再決定")
                                .setPositiveButtonText("我再選擇一次")
                                .build());
            }
        }
    }
}

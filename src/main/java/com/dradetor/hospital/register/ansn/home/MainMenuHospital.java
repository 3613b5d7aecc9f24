/*
 * Runs the hospital app's home screen. It has a rotating advert banner, a four-page scroll menu
 * with sixteen function buttons, and five fixed top buttons. One click listener (nextFunction)
 * parses each button's tag into an id and either opens the matching activity or sends a request
 * code through cf; results arrive later in the two callBackFunction overloads. Before each
 * navigation the current scroll page is sent to the service (flag 2005) and restored when a flag
 * 2006 bundle returns. The member callback keeps the member icon current and can restart
 * MainActivity when the login lock is set.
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
import android.net.Uri;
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
import com.dradetor.hospital.register.ansn.crm.CRMMenu;
import com.dradetor.hospital.register.ansn.crm.UserLogin;
import com.dradetor.hospital.register.ansn.function.About;
import com.dradetor.hospital.register.ansn.function.ChangeClinic;
import com.dradetor.hospital.register.ansn.function.FansClub;
import com.dradetor.hospital.register.ansn.function.HealthOnline;
import com.dradetor.hospital.register.ansn.function.Info;
import com.dradetor.hospital.register.ansn.function.Map;
import com.dradetor.hospital.register.ansn.function.NewsList;
import com.dradetor.hospital.register.ansn.function.OnLineClinicHourList;
import com.dradetor.hospital.register.ansn.function.Paper;
import com.dradetor.hospital.register.ansn.function.Team;
import com.dradetor.hospital.register.ansn.function.WebPage;
import com.dradetor.hospital.register.ansn.refillremind.RefillRemindDataList;
import com.dradetor.hospital.register.ansn.register.DepartmentRegisterReader;
import com.dradetor.hospital.register.ansn.remind.RemindDataList;
import com.dradetor.hospital.register.ansn.report.ReportMenu;
import com.dradetor.hospital.register.ansn.rf.RFDataInput;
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

public class MainMenuHospital extends CommonFunctionCallBackActivity {
    /**
     * Holds this activity as a Context so that anonymous listeners can pass it without writing
     * MainMenuHospital.this.
     */
    private final Context baseActivity = this;
    /**
     * The scroll menu filled by setupMenu; the left/right buttons and the page save and restore
     * steps read and set its current screen.
     */
    private ScrollLayout mainScroll;
    /**
     * Clinic index from the launching intent, or from shared preferences when the intent has none;
     * it goes to CommonFunction, the member manager, identity checks and every launched activity.
     */
    private int clinicID;
    private CommonFunction cf;
    private Handler mHandlerTime;
    /**
     * Counts banner changes; its parity decides which of the two advert views gets the new
     * picture.
     */
    private int counter;
    /**
     * Last menu id that requested clinic hour data; callBackFunction(int) reads it on result 10041
     * to pick the list screen.
     */
    private int type = 0;
    private int[] imageId;
    private int[] zoomInId;
    private int[] zoomOutId;
    /**
     * Set in onDestroy so that changeAD stops rescheduling itself.
     */
    private boolean stopAnimation;
    /**
     * Reset to true on every menu click; onPause sends the stop-service command only while it is
     * true.
     */
    public boolean isStopService = true;
    /**
     * These ids must stay consecutive from 1001 to 1016, because setupMenu tags each menu button
     * as MainMenuRegister plus its picture index and nextFunction switches on that tag.
     */
    private static final int MainMenuRegister = 1001;
    private static final int MainMenuOnlineBooking = 1002;
    private static final int MainMenuReport = 1003;
    private static final int MainMenuRefillRemind = 1004; //RF
    private static final int MainMenuPaper = 1005;
    private static final int MainMenuRemind = 1006;
    private static final int MainMenuNews = 1007;
    private static final int MainMenuOnlineBookingReader = 1008;
    private static final int MainMenuTeam = 1009;
    private static final int MainMenuAbout = 1010;
    private static final int MainMenuPhone = 1011;
    private static final int MainMenuMap = 1012;
    private static final int MainMenuFans = 1013;
    private static final int MainMenuChangeClinic = 1014;
    private static final int MainMenuSystemInfo = 1015; //SI
    private static final int MainMenuCRM = 1016;
    private ImageButton functionMember;
    private TextView memberNameTV;

    private ApplicationShare share;

    /**
     * Opens the system notification settings for this package. The intent carries both the
     * standard provider extras and the "app_package"/"app_uid" keys. If starting it throws, the
     * app details settings screen for the package opens instead.
     */
    public static void enableNotification(Context context) {
        try {
            Intent intent = new Intent();
    
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", context.getApplicationInfo().uid);

            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
    
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // 啟動設定介面（後備解決方案）
            Intent fallbackIntent = new Intent();
            fallbackIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            fallbackIntent.setData(uri);
            context.startActivity(fallbackIntent);
        }
    }

    public ProgressDialog progressDialog;
    /**
     * Shows an indeterminate progress dialog that the user cannot cancel. Any dialog already
     * showing is dismissed first, so progressDialog always refers to the only visible cover.
     */
    private void showCover(String title, String message) {
        hideCover();
        progressDialog = ProgressDialog.show(this, title, message, true,
                false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Safe to call when no cover was ever shown, because the field is null-checked first.
     */
    private void hideCover() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Opens the RF push screen and passes isFromMember to it: false after member verification
     * succeeds, true after a push news item is tapped.
     */
    private void goRFBooking(boolean isFromMember) {
        Intent i = new Intent();
        // NO_HISTORY keeps RFPushActivity out of the back stack once the user leaves it.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.putExtra("Is From Member", isFromMember);
        i.setClass(baseActivity, RFPushActivity.class);
        cf.setGoToNextPage(false);
        startActivity(i);
    }

    /**
     * Sets up the screen in order: resolve clinicID, set the initial banner, build cf with that
     * clinicID, start the ad timer, wire the top buttons, configure membership, request
     * permissions, then fill the scroll menu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hospital_main);

        share = (ApplicationShare)getApplication();
        getWindow().setStatusBarColor(Color.argb(255, 159, 41, 37));

        Intent intent = getIntent();
        // A missing extra gives -1, and -1 is the signal to read the stored index below.
        clinicID = intent.getIntExtra("clinic Index", -1);
        //如果上一層沒有消息初始化需要載入clinicID.
        if (clinicID == -1) {
            SharedPerferenceHelper sharedPerferenceHelper = new SharedPerferenceHelper(this, "clinicIndex");
            clinicID = (sharedPerferenceHelper.getIntData("clinic Index"));
        }

        // The five banner pictures that changeAD picks from at random.
        imageId = new int[5];
        imageId[0] = R.mipmap.home1401;
        imageId[1] = R.mipmap.home1402;
        imageId[2] = R.mipmap.home1403;
        imageId[3] = R.mipmap.home1404;
        imageId[4] = R.mipmap.home1405;

        // Both banner views start on the first picture, so the first swap at five seconds has a
        // picture underneath it.
        findViewById(R.id.adImage1).setBackgroundResource(imageId[0]);
        findViewById(R.id.adImage2).setBackgroundResource(imageId[0]);

        // Built only after clinicID is resolved, because the clinic index is one of its
        // constructor arguments.
        cf = new CommonFunction(getClass().getSimpleName(), this, false, 2001, 1100, clinicID);

        cf.startLog(CommandList.FlurryID);

        // Without a network the alert is shown, but setup still goes on.
        if (!cf.isNetworkON())
            cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);

        mainScroll = findViewById(R.id.mainScrollLayout);
        // Index k in zoomInId pairs with index k in zoomOutId, so each banner swap uses a matching
        // in/out animation set.
        zoomInId = new int[3];
        zoomOutId = new int[3];
        zoomInId[0] = R.anim.animationzoomin1;
        zoomOutId[0] = R.anim.animationzoomout1;
        zoomInId[1] = R.anim.animationzoomin2;
        zoomOutId[1] = R.anim.animationzoomout2;
        zoomInId[2] = R.anim.animationzoomin3;
        zoomOutId[2] = R.anim.animationzoomout3;

        stopAnimation = false;
        counter = 0;
        mHandlerTime = new Handler();
        // The first banner change runs 5000 ms after creation; changeAD then reschedules itself.
        mHandlerTime.postDelayed(changeAD, 5000);

        // The five top buttons share the menu listener, so each must carry an integer tag matching
        // one of the 2001 to 2005 cases.
        int[] btnIDList = {
                R.id.functionLeft,
                R.id.functionRight,
                R.id.functionMember,
                R.id.functionRadio,
                R.id.functionMail
        };

        for (int btnID : btnIDList) {
            findViewById(btnID).setOnClickListener(nextFunction);
        }

        functionMember = findViewById(R.id.functionMember);
        memberNameTV = findViewById(R.id.memberNameTV);
        // Verification starts only when memberManagerConfig returns true; memberManagerCallback
        // receives the outcome and is removed again in onDestroy.
        if ( CommonFunction.memberManagerConfig(baseActivity, clinicID, share.fcmHelper.getDeviceToken(), false, share.getMemo("memberMemo"), memberManagerCallback) ) {
            MemberManager.getInstance().verification();
        }

        share.showPopupMessage(baseActivity, 0);

        checkPermission();

        // Runs last, so every other setup step is done before the menu buttons appear.
        setupMenu();
    }

    /**
     * Hides any cover left from a previous navigation. It then shows a stored notification, if
     * there is one, and refreshes the member icon.
     */
    @Override
    protected void onStart() {
        super.onStart();

        hideCover();

        // The "notification" entry holds text split by '#', or the string "null" once it has been
        // shown and closed.
        final SharedPerferenceHelper userList = new SharedPerferenceHelper(this, "UserInfo.ini");
        cf.nslog(userList.getData("notification"));
        String notification = userList.getData("notification");
        if ((notification != null) && !(notification.equals("null"))) {
            String[] msg = notification.split("#");
            // Only exactly three parts open the dialog, as date, memo and title. For example
            // "a#b#c" splits into three, while a memo that contains its own '#' gives four parts
            // and no dialog.
            if (msg.length == 3) {
                // Adds a label in front of the date part before it fills the date field.
                msg[0] = "發佈日期:" + msg[0];
                final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
                dialog.setContentView(R.layout.notification_view);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                int[] txtID = {
                        R.id.date,
                        R.id.memo,
                        R.id.title,
                };

                for (int i = 0; i < 3; ++i) {
                    ((TextView)dialog.findViewById(txtID[i])).setText(msg[i]);
                }

                // Both the button and the dismiss listener write "null", so closing the dialog in
                // any way stops it from showing on the next onStart.
                dialog.findViewById(R.id.dissmiss).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userList.saveItTo("notification", "null");
                    dialog.dismiss();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        userList.saveItTo("notification", "null");
                    }
                });
                dialog.show();
            }
        }

        updateMemberIcon();
    }

    /**
     * Each time the screen returns, cf checks the service and sends message 2006; a flag 2006
     * bundle handled in callBackFunction(Bundle) restores the saved menu page.
     */
    @Override
    protected void onResume() {
        cf.nslog("on resume");
        cf.checkService();
        cf.sendMessageToService(2006);

        super.onResume();
    }

    /**
     * Inflates four menu pages of four slots each. Slot i on page idx shows picture idx*4+i and
     * gets the tag 1001 plus that index. For example, page 2 slot 1 shows the tenth picture, with
     * tag "1010" (MainMenuAbout).
     */
    private void setupMenu() {
        int[] functionIDList = {
                R.id.function1,
                R.id.function2,
                R.id.function3,
                R.id.function4
        };

        // Order matters: position n here decides which switch case in nextFunction handles the
        // button, through the tag 1001+n.
        Integer[] functionPictureID = {
                R.drawable.ansn_home0100,
                R.drawable.ansn_home0200,
                R.drawable.ansn_home0300,
                R.drawable.ansn_home0400,
                R.drawable.ansn_home0500,
                R.drawable.ansn_home0600,
                R.drawable.ansn_home0700,
                R.drawable.ansn_home0800,
                R.drawable.ansn_home0900,
                R.drawable.ansn_home1000,
                R.drawable.ansn_home1100,
                R.drawable.ansn_home1200,
                R.drawable.ansn_home1300,
                R.drawable.ansn_home1400,
                R.drawable.ansn_home1500,
                R.drawable.ansn_home1600
        };

        /**
         * 產生ScrollLayout的Subview
         */
        ScrollLayout mainScroll = findViewById(R.id.mainScrollLayout);
        // 4 pages of 4 slots give 16 slots for 16 pictures, so every slot is used. Adding a
        // picture past 16 needs another page, and also a change to the upper bound in the 2002
        // case.
        for (int idx = 0, max = 4; idx < max; ++idx) {
            View pageView = View.inflate(baseActivity, R.layout.main_menu_page, null);
            for (int i = 0; i < 4; ++i) {
                ImageButton currentFunction = pageView.findViewById(functionIDList[i]);
                int currentCount = idx * 4 + i;
                // Slots past the end of the picture list are made invisible, not removed, so the
                // grid layout stays the same.
                if (currentCount < functionPictureID.length) {
                    currentFunction.setBackgroundResource(functionPictureID[currentCount]);
                    // The tag is stored as a String, and nextFunction parses it back with
                    // Integer.parseInt.
                    currentFunction.setTag(String.valueOf(MainMenuRegister + currentCount));
                    currentFunction.setVisibility(View.VISIBLE);
                    currentFunction.setOnClickListener(nextFunction);
                } else {
                    currentFunction.setVisibility(View.INVISIBLE);
                }
            }
            mainScroll.addView(pageView);
        }
    }

    /**
     * Handles every menu and top button. Network-bound cases show the network alert and return
     * when offline. Cases that break fall through to the shared tail, which saves the page and
     * starts the chosen activity for a result, with the menu id as request code. Cases that return
     * handle themselves: service requests, dialogs, external intents or scrolling.
     */
    private final View.OnClickListener nextFunction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cf.checkService();
            Intent i = new Intent();
            // Every view using this listener must carry a tag that parses as an int. The menu
            // slots get 1001 to 1016 in setupMenu. The five top buttons are expected to carry 2001
            // to 2005, which are not set in this class. A view without a tag gives "null" here,
            // and parsing that throws.
            int currentID = Integer.parseInt(String.valueOf(v.getTag()));
            isStopService = true;
            switch (currentID) {
                case MainMenuRegister:  /*** Register Menu ***/
                    if (!cf.isNetworkON()) {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                        return;
                    }
                    // Sends no activity intent here; the screen that opens is chosen later in
                    // callBackFunction(int).
                    cf.sendMessageToService(1003);
                    return;
                case MainMenuOnlineBooking:
                    /**
                     *  On Line Booking
                     */
                    if (cf.isNetworkON()) {
                        // Remembers which menu made the clinic hour request, so that result 10041
                        // can open the matching list.
                        type = currentID;
                        cf.sendMessageToService(1004);
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                    }
                    return;
                case MainMenuReport:
                    if (cf.isNetworkON()) {
                        // The report needs a verified member, because the identity check uses that
                        // member's id number and birthday.
                        if (MemberManager.getInstance().isMemberVerification()) {
                            showCover("", "驗證中");
                            MemberItem memberItem = MemberManager.getInstance().getMemberItem();
                            String birthday = memberItem.getBirthday();
                            // Converts a seven-digit Minguo birthday (three-digit year, month,
                            // day) to a Gregorian yyyyMMdd string. For example "0750312" gives
                            // 75+1911=1986, so "19860312". A shorter or non-numeric value throws
                            // here.
                            birthday = String.format(Locale.TAIWAN, "%d%02d%02d", Integer.parseInt(birthday.substring(0, 3)) + 1911, Integer.parseInt(birthday.substring(3, 5)), Integer.parseInt(birthday.substring(5, 7)));

                            // The callback opens ReportMenu with the identity item as Gson JSON
                            // when the identity is confirmed, and shows an alert when it is not.
                            // It hides the cover in both outcomes.
                            CheckIdentityByIdNo.getData(clinicID, memberItem.getIdNo(), birthday, new CheckIdentityByIdNo.Callback() {
                                @Override
                                public void result(boolean identityCheck, CheckIdentityItem identityItem) {
                                    if (identityCheck) {
                                        Intent i = new Intent();
                                        i.putExtra("check identity item", new Gson().toJson(identityItem));
                                        i.setClass(MainMenuHospital.this, ReportMenu.class);
                                        sendPageToService(mainScroll.getCurScreen());
                                        cf.setGoToNextPage(false);
                                        i.putExtra("clinic Index", clinicID);
                                        i.putExtra("Page Index", currentID);
                                        startActivityForResult(i, currentID);
                                    } else {
                                        cf.ShowAlertDialog("檢驗報告", "沒有病歷號", 0);
                                    }
                                    hideCover();
                                }
                            });
                        } else {
                            // A member who is logged in but not yet verified is asked to wait.
                            // Anyone not logged in gets a dialog whose button starts the member
                            // flow.
                            if (MemberManager.getInstance().isLogin())
                                cf.ShowAlertDialog("", "尚未取得會員資訊，請稍後再試。", 0);
                            else
                                new AlertDialog.Builder(baseActivity)
                                        .setTitle("會員登入")
                                        .setMessage("請先登入會員。若是尚無會員帳號，請先登入。")
                                        .setNeutralButton("我瞭解了", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                MemberManager.getInstance().start();
                                            }
                                        }).show();
                        }
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                    }
                    return;
                case MainMenuRefillRemind:
                    if (cf.isNetworkON()){
                        i.setClass(MainMenuHospital.this, RFDataInput.class);
                    }else{
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                    return;
                    }
                    break;
                case MainMenuPaper:
                    if (cf.isNetworkON()) {
                        i.setClass(MainMenuHospital.this, Paper.class);
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                        return;
                    }
                    break;
                case MainMenuRemind:
                    // A healthType memo of "0" opens the in-app screen through the shared tail.
                    // Any other value opens the "health" memo as a URI in an external viewer and
                    // returns.
                    if(share.getMemo("healthType").equals("0"))
                    {
                        i.setClass(MainMenuHospital.this, HealthOnline.class);
                    }
                    else
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(share.getMemo("health")));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return;
                    }
                    break;
                case MainMenuNews:
                    if (cf.isNetworkON()) {
                        i.setClass(MainMenuHospital.this, NewsList.class);
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                        return;
                    }
                    break;
                case MainMenuOnlineBookingReader:
                    if (cf.isNetworkON()){
                        type = currentID;
                        i.setClass(MainMenuHospital.this, OnLineBookingReaderDataInput.class);
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                        return;
                    }
                    break;
                case MainMenuTeam:
                    i.setClass(MainMenuHospital.this, Team.class);
                    break;
                case MainMenuAbout:
                    i.setClass(MainMenuHospital.this, About.class);
                    break;
                case MainMenuPhone:
                    // Calls the phone directly; this is the feature that the CALL_PHONE request in
                    // checkPermission covers.
                    cf.callThePhone();
                    return;
                case MainMenuMap:
                    if (cf.isNetworkON()) {
                        i.setClass(MainMenuHospital.this, Map.class);
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                        return;
                    }
                    break;
                case MainMenuFans:
                    if (cf.isNetworkON()) {
                        i.setClass(MainMenuHospital.this, FansClub.class);
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                        return;
                    }
                    break;
                case MainMenuChangeClinic:
                    if (cf.isNetworkON()) {
                        i.setClass(MainMenuHospital.this, ChangeClinic.class);
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                        return;
                    }
                    break;
                case MainMenuSystemInfo:
                    i.setClass(MainMenuHospital.this, Info.class);
                    break;
                case MainMenuCRM:
                    // The CRM login state picks the destination, either the CRM menu or its login
                    // screen.
                    i.setClass(MainMenuHospital.this, share.crmHelper.isLogin() ? CRMMenu.class : UserLogin.class);
                    break;
                case 2001: {
                    // Left arrow: moves one page back and stops at page 0.
                    int currentScreen = mainScroll.getCurScreen();
                    if (currentScreen > 0)
                        mainScroll.snapToScreen(currentScreen - 1);
                    return;
                }
                case 2002: {
                    int currentScreen = mainScroll.getCurScreen();
                    // Right arrow: the bound 3 is the last index of the four pages built in
                    // setupMenu.
                    if (currentScreen < 3)
                        mainScroll.snapToScreen(currentScreen + 1);
                    return;
                }
                case 2003:
                    // The member button is blocked only while someone is logged in but not yet
                    // verified. In every other state the member flow starts.
                    if (!MemberManager.getInstance().isMemberVerification() && MemberManager.getInstance().isLogin()) {
                        cf.ShowAlertDialog("會員中心", "尚未取得會員資訊，請稍後再試。", 0);
                        return;
                    }
                    MemberManager.getInstance().start();
                    return;
                case 2004: {
                    // Opens a fixed web address in an external browser instead of an in-app
                    // screen.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.hospital.example/information-broadcast.php"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return;
                }
                case 2005:
                    i.setClass(MainMenuHospital.this, WebPage.class);
                    break;
                // Unknown tags do nothing, so a parsed tag outside the handled ids is ignored.
                default:
                    return;
            }
            // Shared tail for the cases that break. It stores the current page first so that it
            // can be restored on return, then passes the clinic and the menu id, which is also the
            // request code.
            sendPageToService(mainScroll.getCurScreen());
            cf.setGoToNextPage(false);
            i.putExtra("clinic Index", clinicID);
            i.putExtra("Page Index", currentID);
            startActivityForResult(i, currentID);
        }
    };

    /**
     * Swaps the banner every 5000 ms. A random picture and a random zoom pair are chosen, the new
     * picture goes onto the view picked by counter parity, and the two views then animate in and
     * out against each other.
     */
    private final Runnable changeAD = new Runnable() {
        @Override
        public void run() {
            ImageView adImage1 = findViewById(R.id.adImage1);
            ImageView adImage2 = findViewById(R.id.adImage2);

            int newIndex;
            // Math.random() is below 1, so the index falls in 0 to length-1, which is 0 to 4 for
            // the five pictures.
            newIndex = (int) (Math.random() * (double)imageId.length) %  imageId.length;
            int zoomindex = (int) (Math.random() * 3) % 3;

            Animation anZoomIn = AnimationUtils.loadAnimation(baseActivity, zoomInId[zoomindex]);
            Animation anZoomOut = AnimationUtils.loadAnimation(baseActivity,  zoomOutId[zoomindex]);

            // Even counter: adImage1 takes the new picture and zooms in while adImage2 zooms out.
            // Odd counter: adImage2 takes it and zooms in over adImage1.
            if (counter % 2 == 0) {
                adImage1.setBackgroundResource(imageId[newIndex]);
                adImage1.setAnimation(anZoomIn);
                adImage2.setAnimation(anZoomOut);
            } else {
                adImage2.setBackgroundResource(imageId[newIndex]);
                adImage1.setAnimation(anZoomOut);
                adImage2.setAnimation(anZoomIn);
            }

            anZoomIn.startNow();
            anZoomOut.startNow();

            // Even turns hide adImage2, so adImage1's new picture shows; odd turns show adImage2
            // above it. For example, counter 0 shows adImage1 and counter 1 shows adImage2.
            if (counter % 2 == 0) {
                adImage2.setVisibility(View.INVISIBLE);
            } else {
                adImage2.setVisibility(View.VISIBLE);
            }

            // The next run is queued before counter is incremented, and only while stopAnimation
            // is false.
            if(!stopAnimation)
                mHandlerTime.postDelayed(this, 5000);

            ++counter;
        }
    };

    /**
     * Stops cf, the banner loop and member callbacks, so none of them reaches this activity after
     * it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        cf.stopIntent();

        // The flag and removeCallbacks work together: removeCallbacks drops the queued run, and
        // the flag stops a run already in progress from queuing another.
        stopAnimation = true;
        mHandlerTime.removeCallbacks(changeAD);

        MemberManager.getInstance().removeCallback(memberManagerCallback);
    }

    /**
     * Reacts to member manager events. Success refreshes the icon and opens the RF push page.
     * Failure or logout with the login lock on restarts MainActivity in a cleared task; logout
     * without the lock only refreshes the icon.
     */
    private final MemberManager.MemberManagerCallback memberManagerCallback = new MemberManager.MemberManagerCallback() {
        @Override
        public void verificationSuccess() {
            updateMemberIcon();
            goRFBooking(false);
        }

        @Override
        public void verificationFail() {
            if (share.isLoginLock()) {
                Intent intent = new Intent();
                intent.setClass(baseActivity, MainActivity.class);
                // Clearing the task leaves MainActivity as the only screen, and finish() also
                // closes this one at once.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK );
                MainMenuHospital.this.startActivity(intent);
                MainMenuHospital.this.finish();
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
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK );
                MainMenuHospital.this.startActivity(intent);
                MainMenuHospital.this.finish();
            } else {
                updateMemberIcon();
            }
        }

        @Override
        public void pushNewsItemClick(PushNewsItem pushNewsItem) {
            // Reads the "rf" entry of the push item's action JSON into an RFPushItem and stores it
            // on the application object for RFPushActivity to use. Malformed JSON is logged and
            // nothing opens.
            try {
                JSONObject actionJson = new JSONObject(pushNewsItem.getAction());
                Gson gson = new Gson();
                share.rfPushItem = gson.fromJson(actionJson.getString("rf"), RFPushItem.class);
                goRFBooking(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Back or Home asks for confirmation instead of closing. Only the dialog's confirm button
     * stops the service, sets RESULT_OK and finishes; cancel leaves the screen as it is.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(MainMenuHospital.this);
            dialog.setTitle("離開？");
            dialog.setMessage("請問是否離開範例醫療體系APP?");
            dialog.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    hideCover();
                    // Asks the service to stop at once, so that it is not left running after the
                    // home screen closes.
                    cf.sendMessageToService(CommandPool.stopServiceRightNow);
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);

                    MainMenuHospital.this.finish();
                }
            });
            dialog.setNegativeButton("取消", null);
            dialog.show();
            // 將按鍵改為一般按鍵，讓父類別不結束畫面
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles service bundles. A flag 2006 bundle whose page index is not -1 moves the menu to
     * that page, then sends -1 as the stored page.
     */
    @Override
    public void callBackFunction(Bundle bundle) {
        super.callBackFunction(bundle);

        if (bundle.getInt("Intent.Flag") == 2006) {
            int getPage = bundle.getInt("Page Index");
            if(getPage != -1) {
                mainScroll.setToScreen(getPage);
                sendPageToService(-1);
            }
        }
    }

    /**
     * Turns service result codes into navigation. 10031 opens the department register reader with
     * request code 5001, and 10041 opens a list chosen by type with request code 0. 10032 and
     * 10042 only show alerts, and any other code does nothing.
     */
    @Override
    public void callBackFunction(int res) {
        Intent i = new Intent();
        int reqCode = 0;
        boolean isGet = false;
        switch (res) {
            case 10031:
                // Set true here, but the shared block below sets it false again before the
                // activity starts.
                cf.setGoToNextPage(true);
                i.setClass(this, DepartmentRegisterReader.class);
                isGet = true;
                reqCode = 5001;
                break;
            case 10032:
                cf.ShowAlertDialog(CommandPool.showAlertDialog_notGetRegisterListTable, 0);
                break;
            case 10042:
                cf.ShowAlertDialog(CommandPool.showAlertDialog_notGetClinicHourTable, 0);
                break;
            // Chooses the list screen from type; a type that matches none of the three leaves
            // isGet false, so nothing opens.
            case 10041:
                if(type == MainMenuOnlineBooking) {//線上掛號
                    i.setClass(this, OnLineClinicHourList.class);
                    isGet = true;
                    break;
                }

                if(type == MainMenuRemind) {//交互提醒
                    i.setClass(this, RemindDataList.class);
                    isGet = true;
                    break;
                }

                if(type == MainMenuRefillRemind) {//RF提醒
                    i.setClass(this, RefillRemindDataList.class);
                    isGet = true;
                }
                break;
        }
        // Only the cases that picked an activity reach here; the page is saved first, as in the
        // menu listener's tail.
        if (isGet) {
            sendPageToService(mainScroll.getCurScreen());
            cf.setGoToNextPage(false);
            i.putExtra("clinic Index", clinicID);
            startActivityForResult(i, reqCode);
        }
    }

    /**
     * Runs on the UI thread, because member callbacks may arrive from other threads. It picks a
     * badge icon from the unread push count and shows the member name once verified, or a login
     * label otherwise.
     */
    private void updateMemberIcon() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int[] iconList = {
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
                        R.drawable.join001000
                };
                int selected = MemberManager.getInstance().getPushNewsCount();
                // Counts above ten all use the last icon. For example, a count of 14 becomes 10,
                // which picks the eleventh drawable.
                if (selected >= 10) selected = 10;
                functionMember.setBackgroundResource(iconList[selected]);
                if (MemberManager.getInstance().isMemberVerification()) {
                    memberNameTV.setText(MemberManager.getInstance().getMemberItem().getName());
                } else {
                    memberNameTV.setText("會員登入");
                }
            }
        });
    }

    /**
     * Stops the service when leaving unless isStopService was cleared elsewhere; every menu click
     * sets it back to true.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        cf.nslog("Stop services");

        if (isStopService)
            cf.sendMessageToService(CommandPool.stopService);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1902 from any child screen returns to MainActivity with CLEAR_TOP and closes
        // this screen.
        if (resultCode == 1902) {
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    /**
     * Packs the page under flag 2005; callers pass the current screen before leaving, and -1 after
     * a restore.
     */
    protected void sendPageToService(int page) {
        Bundle bundle = new Bundle();
        bundle.putInt("Page Index", page);
        bundle.putInt("Intent.Flag", 2005);
        cf.sendMessageToService(bundle);
    }

    /**
     * Requests the phone and notification permissions together on API 33 and above, and only the
     * phone permission below it, all with request code 123. Nothing is requested when everything
     * needed is already granted.
     */
    private void checkPermission() {
        int version = Build.VERSION.SDK_INT;
        String message = "";
        String[] permissionList = null;
        // Notification permission exists only from API 33, so older versions ask only for
        // CALL_PHONE.
        if (version >= 33) {
            permissionList = new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS};
            if (!EasyPermissions.hasPermissions(this, permissionList)) {
                // When both are missing the full list stays and a combined rationale is used. When
                // one is missing the list is narrowed to that permission alone, so one of the
                // three branches always applies here.
                if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE) &&
                    !EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    message = "請授權App使用電話的權限以提供撥打電話功能使用與授權推播權限提供院內傳送最新訊息，若您選擇不予授權，撥打電話功能與訊息功能將會失效。";
                } else if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
                    permissionList = new String[]{Manifest.permission.CALL_PHONE};
                    message = "請授權App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。";
                } else if (!EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    permissionList = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                    message = "請授權推播權限提供院內最新訊息使用，若您選擇不予授權，將收不到院內的通知訊息。";
                }

                EasyPermissions.requestPermissions(
                        new PermissionRequest.Builder(this, 123, permissionList)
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

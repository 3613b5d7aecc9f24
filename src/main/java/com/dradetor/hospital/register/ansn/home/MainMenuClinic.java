/*
 * Runs the clinic app's home screen. A paged menu of image buttons is built, and every tap goes
 * through one listener that either pages the menu, asks the background service for data, dials the
 * phone, or opens a function screen with the clinic ID attached. Replies from the service come
 * back through the two callBackFunction overloads: one restores the menu page after returning from
 * a sub-screen, and the other opens a screen once requested data has loaded. A timed runnable
 * cross-fades two stacked banner images, and lifecycle methods start the service conversation,
 * stop it and end the banner loop.
 */
package com.dradetor.hospital.register.ansn.home;

import android.Manifest;
import android.app.Activity;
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
import com.dradetor.hospital.register.ansn.function.About;
import com.dradetor.hospital.register.ansn.function.ChangeClinic;
import com.dradetor.hospital.register.ansn.function.FansClub;
import com.dradetor.hospital.register.ansn.function.Info;
import com.dradetor.hospital.register.ansn.function.Map;
import com.dradetor.hospital.register.ansn.function.NewsList;
import com.dradetor.hospital.register.ansn.function.OnLineClinicHourListClinicVersion;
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
import com.dradetor.mobile.task.AsyncTask;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * The home screen of the app
 *
 */
public class MainMenuClinic extends CommonFunctionCallBackActivity {
    /**
     * Records which button (1002 or 1005) last asked the service for message 1004, so the later
     * 10041 callback knows which screen to open; 0 means neither has been pressed.
     */
    private int type = 0;
    private CommonFunction cf;
    /**
     * Banner image resources for the current clinic, filled in onCreate; it always has at least
     * one entry, and the slideshow runs only when it has more than one.
     */
    private int[] imageId;
    private int[] zoomInId;
    private Handler mHandlerTime;
    /**
     * Counts banner changes; its parity decides which of the two stacked image views receives the
     * next picture.
     */
    private int counter;
    private final Context baseActivity = this;
    AsyncTask<Void, Void, Void> mRegisterTask;
    private int[] zoomOutId;
    /**
     * Set in onDestroy so a banner run that is already queued does not post itself again.
     */
    private boolean stopAnimation;
    public ProgressDialog statusShower = null;
    private ScrollLayout mainScroll;
    /**
     * Reset to true on every menu tap and cleared only by the refill-reminder button, so onPause
     * sends the stop-service command unless that screen is being opened.
     */
    public boolean isStopService = true;
    /**
     * Comes from the "clinic Index" intent extra, or from shared preferences when the extra is
     * absent, and is passed on to every screen this menu opens.
     */
    private int clinicID;//Clinic ID
    private ApplicationShare share;

    @Override
    protected void onStart() {

        super.onStart();
        // Closes any progress dialog still open from before this screen was stopped.
        if (null != statusShower) {
            if (statusShower.isShowing()) {
                statusShower.dismiss();
            }
        }
        final SharedPerferenceHelper userList = new SharedPerferenceHelper(this, "UserInfo.ini");
        cf.nslog(userList.getData("notification"));
        // A pending notification is stored as "date#memo#title"; the literal string "null" marks
        // that there is none.
        String data = userList.getData("notification");
        if (data != null && !data.equals("null")) {
            String[] msg = data.split("#");
            // Any other number of parts is ignored, so a malformed entry is never shown and stays
            // stored.
            if (msg.length == 3) {
                // Adds a label in front of the date, so it must run before the loop that fills the
                // views.
                msg[0] = "發佈日期:" + msg[0];
                final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
                dialog.setContentView(R.layout.notification_view);

                // A transparent background lets the layout's own shape show through the
                // full-screen dialog.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                // The order of these IDs matches the split order, so msg[0] fills date, msg[1]
                // memo and msg[2] title.
                int[] byID = {R.id.date, R.id.memo, R.id.title};
                for (int i = 0; i < 3; i++) {
                    ((TextView) dialog.findViewById(byID[i])).setText(msg[i]);
                }
                Button yesButton = dialog.findViewById(R.id.dissmiss);
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        userList.saveItTo("notification", "null");
                        dialog.dismiss();
                    }
                });
                // Clearing the entry again on dismiss also covers closing with the back key, so
                // each notification is shown only once.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {

                        userList.saveItTo("notification", "null");
                    }
                });
                dialog.show();

            }
        }
    }

    @Override
    protected void onResume() {
        // Each time the screen returns, message 2006 asks the service for the saved menu page; the
        // reply arrives in callBackFunction(Bundle).
        cf.nslog("on resume");
        cf.checkService();
        cf.sendMessageToService(2006);
        super.onResume();
    }


    @Override
    protected void onPause() {

        super.onPause();
        cf.nslog("Stop services");
        // Skipped only when the refill-reminder screen was opened, which leaves the service
        // running for that screen.
        if (isStopService) {
            cf.sendMessageToService(CommandPool.stopService);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
        // Together with removing the queued callback, this ends the banner loop so it no longer
        // posts work after the activity is gone.
        stopAnimation = true;
        if (mHandlerTime != null) {
            mHandlerTime.removeCallbacks(changeAD);
        }
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
    }

    /**
     * Action for the hard key action
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Both back and home first show a confirmation dialog; only its confirm button stops the
        // service right away, returns RESULT_OK and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("離開？");
            builder.setMessage("請問是否離開示範診所APP?");
            builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    if ((statusShower != null) && statusShower.isShowing()) {
                        statusShower.dismiss();
                    }
                    cf.sendMessageToService(CommandPool.stopServiceRightNow);
                    Intent i2 = new Intent();
                    setResult(Activity.RESULT_OK, i2);
                    finish();

                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
            // The key code is replaced before the superclass call, so the superclass no longer
            // receives the back or home code and the activity is not closed before the user
            // answers.
            keyCode = 7;
        }


        return super.onKeyDown(keyCode, event);
    }

    /**
     * Return page index:
     * If data , will reset to the page
     * <p/>
     * If not , will do nothing
     */
    @Override
    public void callBackFunction(Bundle data) {
        super.callBackFunction(data);
        // Only replies flagged 2006 are handled; other flags reach only the superclass.
        switch (data.getInt("Intent.Flag")) {
            case 2006:
                int page = data.getInt("Page Index");
                // A page of -1 means nothing was saved; after a real page is restored the saved
                // value is reset to -1 so a later resume does not jump back again.
                if (page != -1) {
                    mainScroll.setToScreen(page);
                    /*
                    Reset page screen id
                     */
                    sendPageToService(-1);
                    cf.nslog(String.format("Get Page index is %d", page));
                }
                break;
        }
    }

    /**
     * Handles result codes sent back after a data request: 10031 and 10041 mean the data is ready
     * and a screen opens, while 10032 and 10042 show a failure alert and stay here.
     */
    @Override
    public void callBackFunction(int id) {
        cf.nslog("This is call back " + id);
        Intent intent = new Intent();
        boolean nextPage = false;
        int requestID = 0;
        switch (id) {
            // The registration screen is started with request code 5001, while the other screens
            // in this method use request code 0.
            case 10031:
                requestID = 5001;
                nextPage = true;
                cf.setGoToNextPage(true);
                intent.setClass(this, DepartmentRegisterReader.class);
                break;
            case 10032:
                cf.ShowAlertDialog(CommandPool.showAlertDialog_notGetRegisterListTable, 0);
                break;
            case 10041:
                // The 10041 result serves two buttons; the type field, set when the request was
                // made, picks the clinic-hours list (1002) or the reminder list (1005).
                if (type == 1002) {
                    nextPage = true;
                    intent.setClass(this, OnLineClinicHourListClinicVersion.class);
                }
                if (type == 1005) {
                    nextPage = true;
                    intent.setClass(this, RemindDataList.class);
                }
                break;
            case 10042:
                cf.ShowAlertDialog(CommandPool.showAlertDialog_notGetClinicHourTable, 0);
                break;
        }
        if (nextPage) {
            cf.nslog("Goto next page");
            // Saves the current menu page with the service before leaving, so onResume can ask for
            // it back and restore it.
            sendPageToService(mainScroll.getCurScreen());
            cf.setGoToNextPage(false);
            intent.putExtra("clinic Index", clinicID);
            startActivityForResult(intent, requestID);
        }

    }



    /*
    Action for the view assign
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_clinic_main);
        share = ((ApplicationShare) getApplication());
        Window window = this.getWindow();
        // Paints the status bar an opaque dark red.
        window.setStatusBarColor(Color.argb(255, 159, 41, 37));
        {
        /*
        Use the clinic ID from the intent, otherwise read it from the shared preferences
         */
            Intent intent = getIntent();
            clinicID = intent.getIntExtra("clinic Index", -1);
            // -1 is the sentinel for a missing extra; the fallback reads the last stored clinic
            // index from the "clinicIndex" preferences.
            if (clinicID == -1) {
                SharedPerferenceHelper share = new SharedPerferenceHelper(this, "clinicIndex");
                clinicID = share.getIntData("clinic Index");
            }
        }
        {////Change the background image.

            // Each clinic has its own banner set: clinic 5 has six images, 4 has three, 3 has one,
            // and every other ID uses the two default images.
            switch (clinicID) {
                case 5:
                    imageId = new int[]{R.mipmap.home1901, R.mipmap.home1902, R.mipmap.home1903, R.mipmap.home1904, R.mipmap.home1905, R.mipmap.home1906};
                    break;
                case 4:
                    imageId = new int[]{R.mipmap.home1801, R.mipmap.home1802, R.mipmap.home1803};
                    break;
                case 3:
                    imageId = new int[]{R.mipmap.home1701};
                    break;
                default:
                    imageId = new int[]{R.mipmap.home1601, R.mipmap.home1602};
            }
            // Both stacked views start with the first image, so the banner looks the same before
            // the first swap.
            findViewById(R.id.adImage1).setBackgroundResource(imageId[0]);
            findViewById(R.id.adImage2).setBackgroundResource(imageId[0]);
        }

        {////Check internet is okay or not/config
            // The helper depends on clinicID, so the ID must be resolved first; it is also used by
            // the lifecycle methods that follow onCreate.
            cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 2001, 1100, clinicID);
            cf.startLog(CommandList.FlurryID);
            if (!cf.isNetworkON())
                cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
        }
        {/*
        The view assign instance
         */
            mainScroll = findViewById(R.id.mainScrollLayout);
            // The zoom-in and zoom-out arrays each hold three entries, indexed by the same random
            // value in changeAD.
            zoomInId = new int[]{R.anim.animationzoomin1, R.anim.animationzoomin2, R.anim.animationzoomin3};
            zoomOutId = new int[]{R.anim.animationzoomout1, R.anim.animationzoomout2, R.anim.animationzoomout3};
            stopAnimation = false;
            counter = 0;
            // With a single image there is nothing to rotate, so no handler is created and
            // mHandlerTime stays null, which onDestroy checks for.
            if (imageId.length > 1) {
                mHandlerTime = new Handler();
                mHandlerTime.postDelayed(changeAD, 5000L);
            }
            checkPermission();
            setupMenu();
        }
        {

            // The left and right arrows share the menu listener; their tags are parsed as request
            // IDs there.
            int[] nextFunctionButton = {R.id.functionLeft, R.id.functionRight};
            for (int i = 0; i < nextFunctionButton.length; i++) {
                ImageButton lastPage = this.findViewById(nextFunctionButton[i]);
                lastPage.setOnClickListener(nextFunction);
            }
        }
        share.showPopupMessage(baseActivity, 0);
    }

    /**
     * Go to next fucntion.
     */
    private final Button.OnClickListener nextFunction = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag of the tapped view is the request ID; Integer.parseInt throws if a tag is
            // not a number.
            cf.checkService();
            System.gc();
            Log.d("sam", String.valueOf(v.getTag()));
            boolean nextPage = false;
            Intent intent = new Intent();
            int requestID = Integer.parseInt(String.valueOf(v.getTag()));
            isStopService = true;
            switch (requestID) {
                // 2001 and 2002 page the menu left and right, staying within pages 0 to 3, which
                // matches the four pages built in setupMenu.
                case 2001:
                    int page = mainScroll.getCurScreen();
                    if (page > 0) {
                        mainScroll.snapToScreen(page - 1);
                    }
                    break;
                case 2002:
                    page = mainScroll.getCurScreen();
                    if (page < 3) {
                        mainScroll.snapToScreen(page + 1);
                    }
                    break;
                case 1001:
                    // This and the following network checks show the network-error alert instead
                    // of acting when the device is offline.
                    if (cf.isNetworkON()) {
                        cf.sendMessageToService(1003);
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                    }
                    break;
                case 1002:
                    if (cf.isNetworkON()) {
                        // Buttons 1002 and 1005 send the same service request, 1004; only the type
                        // field tells their results apart in callBackFunction(int).
                        type = 1002;
                        cf.sendMessageToService(1004);
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                    }
                    break;
                case 1005:
                    if (cf.isNetworkON()) {
                        type = 1005;
                        cf.sendMessageToService(1004);
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                    }

                    break;
                case 1004:
                    if (cf.isNetworkON()) {
                        intent.setClass(MainMenuClinic.this, Paper.class);
                        nextPage = true;
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                    }
                    break;
                case 1007:
                    if (cf.isNetworkON()) {
                        intent.setClass(MainMenuClinic.this, NewsList.class);
                        nextPage = true;
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                    }
                    break;
                case 1008:
                    intent.setClass(MainMenuClinic.this, Team.class);
                    nextPage = true;
                    break;
                case 1009:
                    intent.setClass(MainMenuClinic.this, About.class);
                    nextPage = true;
                    break;
                case 1011:
                    if (cf.isNetworkON()) {
                        intent.setClass(MainMenuClinic.this, Map.class);
                        nextPage = true;
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                    }
                    break;
                case 1003:
                case 1010://Call the phone.
                    cf.callThePhone();
                    break;
                case 1012:
                    if (cf.isNetworkON()) {
                        intent.setClass(MainMenuClinic.this, FansClub.class);
                        nextPage = true;
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                    }
                    break;
                case 1013:
                    if (cf.isNetworkON()) {
                        intent.setClass(MainMenuClinic.this, ChangeClinic.class);
                        nextPage = true;
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                    }
                    break;
                case 1006:
                    if (cf.isNetworkON()) {
                        intent.setClass(MainMenuClinic.this, RefillRemindDataList.class);
                        isStopService = false;
                        nextPage = true;
                    } else {
                        cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
                    }
                    break;
                // Any tag without its own case, such as 1014 from the last menu image, opens the
                // info screen.
                default:
                    intent.setClass(MainMenuClinic.this, Info.class);
                    nextPage = true;
                    break;
            }
            // The request ID given to startActivityForResult is the button's own tag, for example
            // 1008 for the team screen.
            if (nextPage) {
                cf.nslog("Goto next page");
                sendPageToService(mainScroll.getCurScreen());
                cf.setGoToNextPage(false);
                intent.putExtra("clinic Index", clinicID);
                startActivityForResult(intent, requestID);
            }
        }
    };

    /**
     * Change the image in the set list of pics
     */
    private final Runnable changeAD = new Runnable() {
        @Override
        public void run() {

            // Two image views lie on top of each other; each run gives a new picture to one and
            // animates both so the newer one zooms in while the other zooms out.
            ImageView adImage1 = findViewById(R.id.adImage1);
            ImageView adiImage2 = findViewById(R.id.adImage2);
            // Picks a random index in the range 0 to length-1; for example, with six images and a
            // random value of 0.99 the product is 5.94, which becomes index 5.
            int id = (int) (Math.random() * imageId.length) % imageId.length;
            // Picks one of the three zoom animation pairs, again in the range 0 to 2.
            int animation = (int) (Math.random() * 3) % 3;
            Animation zoomInAnimation = AnimationUtils.loadAnimation(baseActivity, zoomInId[animation]);
            Animation zoomOutAnimation = AnimationUtils.loadAnimation(baseActivity, zoomOutId[animation]);
            // On even counts the lower view takes the new image and the upper view is hidden; on
            // odd counts the upper view takes it and becomes visible.
            if (counter % 2 == 0) {
                adImage1.setBackgroundResource(imageId[id]);
                adImage1.setAnimation(zoomInAnimation);
                adiImage2.setAnimation(zoomOutAnimation);
            } else {
                adiImage2.setBackgroundResource(imageId[id]);
                adImage1.setAnimation(zoomOutAnimation);
                adiImage2.setAnimation(zoomInAnimation);
            }


            zoomInAnimation.startNow();
            zoomOutAnimation.startNow();
            if (counter % 2 == 0) {
                adiImage2.setVisibility(View.INVISIBLE);
            } else {
                adiImage2.setVisibility(View.VISIBLE);
            }
            // Posts itself again after five seconds, so the banner keeps changing until onDestroy
            // sets stopAnimation.
            if (!stopAnimation) {
                mHandlerTime.postDelayed(this, 5000L);
            }
            counter++;
        }
    };



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1902 from a child screen returns to MainActivity, clearing the activities
        // above it, and closes this menu.
        if (resultCode == 1902) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.finish();
        }

        cf.nslog("Get result");
    }

    /**
     * Sends flag 2005 with a page index to the service; a real page is saved before leaving, and
     * -1 clears the saved value after it has been restored.
     */
    protected void sendPageToService(int pageID) {
        Bundle bundle = new Bundle();
        bundle.putInt("Page Index", pageID);
        bundle.putInt("Intent.Flag", 2005);
        cf.sendMessageToService(bundle);
    }

    /**
     * On Android 13 and later the phone and notification permissions are both checked; on older
     * versions only the phone permission is requested.
     */
    private void checkPermission() {
        // Check permission for execution.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] permission = {Manifest.permission.CALL_PHONE,
                    Manifest.permission.POST_NOTIFICATIONS};
            String title = "";
            // Nothing is asked when both permissions are already granted.
            if (!EasyPermissions.hasPermissions(this, permission)) {
                // When both are missing the full two-permission array is kept; otherwise the array
                // is narrowed to the one still missing, with a matching rationale.
                if (!EasyPermissions.hasPermissions(this, (Manifest.permission.CALL_PHONE)) && !EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS))
                    title = "請授權App使用電話的權限以提供撥打電話功能使用" +
                            "與授權推播權限提供院內傳送最新訊息，若您選擇不予授權，撥打電話功能與訊息功能將會失效。";
                else if (!EasyPermissions.hasPermissions(this, (Manifest.permission.CALL_PHONE))) {
                    permission = new String[]{Manifest.permission.CALL_PHONE};
                    title = "請授權App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。";
                } else if (!EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    permission = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                    title = "請授權推播權限提供院內最新訊息使用，若您選擇不予授權，將收不到院內的通知訊息。";

                }


                // The request code is the same in both branches, so permission results can be
                // handled in one place.
                int PERMISSION_ALL = 123;
                EasyPermissions.requestPermissions(
                        new PermissionRequest.Builder(this, PERMISSION_ALL, permission)
                                .setRationale(title)
                                .setTheme(R.style.ThemePermission)
                                .setNegativeButtonText("現在不授權使用，下次再決定")
                                .setPositiveButtonText("我再選擇一次")
                                .build());


            }
            //Below Android 13 only the phone permission is requested.
        } else if (!EasyPermissions.hasPermissions(this, (Manifest.permission.CALL_PHONE))) {

            int PERMISSION_ALL = 123;
            String title = "App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。";
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, PERMISSION_ALL, Manifest.permission.CALL_PHONE)
                            .setRationale(title)
                            .setTheme(R.style.ThemePermission)
                            .setNegativeButtonText("現在不授權使用，下次再決定")
                            .setPositiveButtonText("我再選擇一次")
                            .build());


        }
    }

    /**
     * Builds four menu pages with four buttons each, giving 16 slots for the 14 images; slot index
     * j*4+i maps to tag 1001 plus that index, so the last two slots on page four stay hidden.
     */
    private void setupMenu() {
        int[] menuName = {R.id.function1, R.id.function2, R.id.function3, R.id.function4};

        Integer[] menuImage = {R.drawable.bhome0100, R.drawable.bhome0200, R.drawable.bhome0300, R.drawable.bhome0400, R.drawable.bhome0500, R.drawable.bhome0600
                , R.drawable.bhome0700, R.drawable.bhome0800, R.drawable.bhome0900, R.drawable.bhome1000, R.drawable.bhome1100, R.drawable.bhome1200, R.drawable.bhome1300
                , R.drawable.bhome1400};

        ScrollLayout layout = findViewById(R.id.mainScrollLayout);
        for (int j = 0; j < 4; j++) {
            View view = View.inflate(baseActivity, R.layout.main_menu_page, null);
            ImageButton function;
            for (int i = 0; i < 4; i++) {
                function = view.findViewById(menuName[i]);
                int index = j * 4 + i;
                // Hidden slots get no tag or listener, so only the 14 visible buttons can reach
                // nextFunction.
                if (index < menuImage.length) {
                    function.setBackgroundResource(menuImage[index]);
                    function.setTag("" + (index + 1001));
                    function.setVisibility(View.VISIBLE);
                    function.setOnClickListener(nextFunction);
                } else {
                    function.setVisibility(View.INVISIBLE);
                }

            }
            // Pages are added in order, so page index j matches what getCurScreen and setToScreen
            // use.
            layout.addView(view);

        }

    }

}

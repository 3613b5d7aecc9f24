/*
 * Drives the main menus that follow the gate: opening child screens from buttons, paging, start-up
 * and push-notification pop-ups, the exit dialog, the ad banner, and the page restored by the
 * service. tapOpens discards any screen already started for a result, taps a tagged button, and
 * waits for the first started intent that names a component. dialogWith finds a showing dialog by
 * its text. A broadcast receiver on the service's user-interface action records the flags the
 * service sends, so the exit test can check how the service was stopped.
 */
package com.dradetor.hospital.register.ansn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.AppTest;
import com.dradetor.hospital.register.ansn.R;
import com.dradetor.hospital.register.ansn.ScrollLayout;
import com.dradetor.hospital.register.ansn.function.OnLineClinicHourListClinicVersion;
import com.dradetor.hospital.register.ansn.function.Team;
import com.dradetor.mobile.register.common.libary.AnsnServices.HospitalServices;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The five main menus. */
public class MenuTest extends AppTest {

    /**
     * Buttons are found by their string tag anywhere in the window's view tree.
     */
    static void tap(Activity a, String tag) {
        a.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    private static ScrollLayout pages(Activity a) {
        return a.findViewById(R.id.mainScrollLayout);
    }

    /** Taps the button with the tag and waits for the screen it starts for a result (permission requests skipped). */
    static IntentForResult tapOpens(Activity a, String tag) {
        // Drains the queue so that only screens started by the coming tap are examined; the loop
        // body is meant to be empty.
        while (shadowOf(a).getNextStartedActivityForResult() != null) {
            // screens started before the tap
        }
        tap(a, tag);
        // One-element array, so the lambda below can hand its result out while the variable stays
        // effectively final.
        IntentForResult[] found = new IntentForResult[1];
        runUntil(() -> {
            while ((found[0] = shadowOf(a).getNextStartedActivityForResult()) != null) {
                if (found[0].intent.getComponent() != null) return true;
            }
            return false;
        });
        return found[0];
    }

    /** The showing dialog that displays this text. */
    private static Dialog dialogWith(String text) {
        // Returns the first dialog that is still showing and contains the text, or null if none
        // does.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }

    @Test
    public void hospitalMenuButtonsOpenTheirScreens() {
        MainMenuHospital menu = startAt(0, MainMenuHospital.class);
        ScrollLayout pages = pages(menu);
        // The hospital menu has four pages, and all fifteen buttons tagged 1001 to 1015 are
        // visible.
        assertEquals(4, pages.getChildCount());
        for (int tag = 1001; tag <= 1015; tag++) {
            assertEquals(View.VISIBLE, menu.getWindow().getDecorView().findViewWithTag(String.valueOf(tag)).getVisibility());
        }
        // The memo's startup message for this clinic is "無", too short to be shown.
        assertNull(dialogWith("特別通知"));

        IntentForResult team = tapOpens(menu, "1009");
        assertEquals(Team.class.getName(), team.intent.getComponent().getClassName());
        // The Team screen is started with request code 1009, and the same number is sent as its
        // "Page Index" extra.
        assertEquals(1009, team.requestCode);
        assertEquals(0, team.intent.getIntExtra("clinic Index", -1));
        assertEquals(1009, team.intent.getIntExtra("Page Index", -1));
    }

    @Test
    public void clinicMenuOpensBookingOnceTheServiceHasTheTimetable() {
        MainMenuClinic menu = startAt(4, MainMenuClinic.class);
        // Waits for the service to deliver the timetable before the booking button is tapped.
        settle(3000);
        IntentForResult booking = tapOpens(menu, "1002");
        assertEquals(OnLineClinicHourListClinicVersion.class.getName(), booking.intent.getComponent().getClassName());
        assertEquals(4, booking.intent.getIntExtra("clinic Index", -1));
    }

    @Test
    public void pageButtonsMoveBetweenTheFourPages() {
        MainMenuHospitalHuisn menu = startAt(2, MainMenuHospitalHuisn.class);
        ScrollLayout pages = pages(menu);
        // Tag 2001 moves back and 2002 moves forward. Going back on page 0 stays on 0, and four
        // forward taps from 0 stop at the last page, 3; one back tap then gives 2.
        tap(menu, "2001");
        assertEquals(0, pages.getCurScreen());
        for (int i = 0; i < 4; i++) tap(menu, "2002");
        assertEquals(3, pages.getCurScreen());
        tap(menu, "2001");
        assertEquals(2, pages.getCurScreen());
    }

    @Test
    public void startupMessageFromTheMemoPopsUp() {
        startAt(5, MainMenuHospitalYoan.class);
        Dialog popup = dialogWith("特別通知");
        assertNotNull(popup);
        // Clinic 5's memo carries a real start-up message, unlike clinic 0's, so the
        // special-notice dialog appears and shows the text with its line break.
        assertTrue(texts(popup.getWindow().getDecorView()).contains("本院區門診大樓整修期間，\n請由東側入口進出。"));
    }

    @Test
    public void savedPushNotificationIsShownOnceThenCleared() {
        SharedPerferenceHelper userInfo = new SharedPerferenceHelper(app(), "UserInfo.ini");
        // A saved notification is "publish time#message#title", split on '#' into the dialog's
        // date line, memo view and title view.
        userInfo.saveItTo("notification", "2024/05/01 09:30#本週六門診照常#門診通知");
        startAt(1, MainMenuHospitalChansn.class);
        Dialog notice = dialogWith("發佈日期:2024/05/01 09:30");
        assertNotNull(notice);
        assertEquals("本週六門診照常", ((TextView) notice.findViewById(R.id.memo)).getText().toString());
        assertEquals("門診通知", ((TextView) notice.findViewById(R.id.title)).getText().toString());
        notice.findViewById(R.id.dissmiss).performClick();
        assertFalse(notice.isShowing());
        // Dismissing the dialog overwrites the stored value with the string "null", so the notice
        // is not shown again on the next start.
        assertEquals("null", userInfo.getData("notification"));
    }

    @Test
    public void exitDialogStopsTheService() {
        List<Integer> fromService = new ArrayList<>();
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records every flag that the service broadcasts to the user interface while the
                // test runs.
                fromService.add(intent.getIntExtra("Intent.Flag", 0));
            }
        }, new IntentFilter("com.dradetor.mobile.ansn.send.to.userinterface"), Context.RECEIVER_NOT_EXPORTED);
        MainMenuClinic menu = startAt(3, MainMenuClinic.class);
        // Clinic 3 has a single ad picture, so the banner does not rotate.
        settle(5500);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.adImage2).getVisibility());

        // The back key does not finish the menu; it opens the exit confirmation instead.
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) dialogWith("離開？");
        assertTrue(texts(exit.getWindow().getDecorView()).contains("請問是否離開示範診所APP?"));
        assertFalse(menu.isFinishing());
        // The neutral button is the exit choice: the menu finishes with RESULT_OK and the service
        // then shuts down.
        exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        runUntil(menu::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        runUntil(() -> runningService(HospitalServices.class) == null);
        // 10011 stops it at once and quietly; a stop after 1001 would report 1902.
        assertFalse(fromService.contains(1902));
    }

    @Test
    public void serviceKeepsThePageWhileAChildScreenIsOpen() {
        MainMenuHospital menu = startAt(0, MainMenuHospital.class);
        // Two forward taps put the menu on page 2 before a child screen is opened.
        tap(menu, "2002");
        tap(menu, "2002");
        tap(menu, "1009");
        next(Team.class);
        // The menu is built again (as Android does after reclaiming it): the service gives back page 2.
        MainMenuHospital again = launch(MainMenuHospital.class, menu.getIntent());
        // The rebuilt menu takes its page from the service, so the wait ends only when page 2 is
        // restored.
        runUntil(() -> pages(again).getCurScreen() == 2);
        // The page is handed back once only.
        MainMenuHospital third = launch(MainMenuHospital.class, menu.getIntent());
        settle(1000);
        // After the page has been handed back, a further rebuild starts on page 0.
        assertEquals(0, pages(third).getCurScreen());
    }

    @Test
    public void adBannerRotatesTheMenuPictures() {
        MainMenuHospital menu = startAt(0, MainMenuHospital.class);
        View second = menu.findViewById(R.id.adImage2);
        // While rotating, the second picture is hidden while the first one animates, and it is
        // then shown again with its own animation.
        runUntil(() -> second.getVisibility() == View.INVISIBLE);
        assertNotNull(menu.findViewById(R.id.adImage1).getAnimation());
        runUntil(() -> second.getVisibility() == View.VISIBLE);
        assertNotNull(second.getAnimation());
    }
}

package com.dradetor.hospital.register.ansn.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.AppTest;
import com.dradetor.hospital.register.ansn.R;
import com.dradetor.hospital.register.ansn.home.MainMenuHospitalChansn;
import com.dradetor.mobile.register.common.libary.RemindNotification;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the reminder tests: the clinic-1 menu, list rows, dialogs, alarms and the notification. */
public abstract class ReminderFlow extends AppTest {

    /** Starts the app for clinic 1, whose menu has both reminder buttons, with the push token FCMHelper stores. */
    protected static MainMenuHospitalChansn startChansn(String pushToken) {
        return start(1, MainMenuHospitalChansn.class, pushToken);
    }

    /** The same for any clinic and its menu. */
    protected static <T extends Activity> T start(int clinic, Class<T> menuClass, String pushToken) {
        app().getSharedPreferences("RemindPlst", Context.MODE_PRIVATE).edit().putString("token", pushToken).commit();
        T menu = startAt(clinic, menuClass);
        // Here CheckLoginStatus pauses only after the menu resumed, so its 10011 may stop the service; the first
        // menu press then starts it again (checkService) before any reminder screen opens.
        settle(3000);
        return menu;
    }

    /** Presses a menu button, again while the service still fetches its timetable (10042), until the screen opens. */
    protected static <T extends Activity> T openFromMenu(Activity menu, String tag, Class<T> screen) {
        ShadowApplication sa = shadowOf(app());
        for (int i = 0; i < 30 && !screenStarted(sa); i++) {
            menu.getWindow().getDecorView().findViewWithTag(tag).performClick();
            settle(1000);
        }
        return next(screen);
    }

    /** Whether the app started a screen of its own (requests to the system, such as permissions, are passed over). */
    private static boolean screenStarted(ShadowApplication sa) {
        Intent i;
        while ((i = sa.peekNextStartedActivity()) != null && i.getComponent() == null) sa.getNextStartedActivity();
        return i != null;
    }

    /** Delivers the finished child's result to the screen that started it, as Android does. */
    protected static void returnTo(Activity parent, Activity child) {
        if (!child.isFinishing()) throw new AssertionError(child.getClass().getSimpleName() + " did not finish");
        Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The texts of each row of a list screen's R.id.base, joined with "|". */
    protected static List<String> rows(Activity screen) {
        ListView base = screen.findViewById(R.id.base);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < base.getCount(); i++) out.add(String.join("|", texts(base.getAdapter().getView(i, null, base))));
        return out;
    }

    /** Presses the add button of the list's last row. */
    protected static void pressAddRow(Activity screen) {
        ListView base = screen.findViewById(R.id.base);
        base.getAdapter().getView(base.getCount() - 1, null, base).findViewById(R.id.addNewRemind).performClick();
    }

    /** Taps a row, then 確定 in the confirmation; returns the confirmation as "title / message". */
    protected static String deleteRow(Activity screen, int position) {
        ListView base = screen.findViewById(R.id.base);
        base.performItemClick(base.getAdapter().getView(position, null, base), position, position);
        String asked = alert();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
        return asked;
    }

    protected static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    protected static void pickDate(LocalDate date) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
    }

    /** Title and message of the latest alert, as "title / message". */
    protected static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Fires the alarm as AlarmManager does (its broadcast reaches AlarmReceiver), runs the screen the receiver starts,
     * and returns the text the posted notification shows, after checking its icon, layout and channel.
     */
    protected static String fire(ScheduledAlarm alarm) {
        shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        RemindNotification screen = next(RemindNotification.class);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(10);
        assertEquals(R.drawable.ic_stat_name, n.getSmallIcon().getResId());
        assertEquals(R.layout.ustom_notification, n.contentView.getLayoutId());
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        assertEquals(true, screen.isFinishing());
        View shown = n.contentView.apply(app(), new FrameLayout(app()));
        return ((TextView) shown.findViewById(R.id.text)).getText().toString();
    }
}

package com.dradetor.hospital.register.ansn.booking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.AppTest;
import com.dradetor.hospital.register.ansn.R;
import com.dradetor.hospital.register.ansn.function.OnLineClinicHourList;
import com.dradetor.hospital.register.ansn.home.MainMenuHospital;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowAlertDialog;

/** Steps shared by the timetable and booking tests: menus, dialogs, the timetable list and the booking form. */
public abstract class BookingFlow extends AppTest {
    protected static final int[] BIRTHDAY = {R.id.birthdayYear, R.id.birthdayMonth, R.id.birthdayDay};

    /** Clinic 0's menu once the service holds the hospital timetable; the device's push token is the one given. */
    protected static MainMenuHospital hospitalMenu(String pushToken) {
        app().getSharedPreferences("RemindPlst", 0).edit().putString("token", pushToken).commit();
        MainMenuHospital menu = startAt(0, MainMenuHospital.class);
        runUntil(() -> app().getSharedPreferences("booking", 0).contains("clinic"));
        settle(300);
        return menu;
    }

    protected static void press(Activity screen, String tag) {
        screen.getWindow().getDecorView().findViewWithTag(tag).performClick();
        settle(50);
    }

    /** Presses a menu button, again while the service still fetches (its alert 9003), until the screen opens. */
    protected static <T extends Activity> T openFromMenu(Activity menu, String tag, Class<T> screen) {
        for (int i = 0; i < 20 && !started(); i++) {
            press(menu, tag);
            settle(1000);
        }
        return next(screen);
    }

    private static boolean started() {
        android.content.Intent i;
        while ((i = shadowOf(app()).peekNextStartedActivity()) != null && i.getComponent() == null) shadowOf(app()).getNextStartedActivity();
        return i != null;
    }

    /** The timetable that the menu's booking button opens, drawn. */
    protected static OnLineClinicHourList timetable(Activity menu) {
        press(menu, "1002");
        OnLineClinicHourList hours = next(OnLineClinicHourList.class);
        runUntil(() -> ((ViewGroup) hours.findViewById(R.id.functionLayout)).getChildCount() > 0);
        return hours;
    }

    /** Shows the day of the date tab (0 = first day) and returns the texts of the list rows. */
    protected static List<String> day(OnLineClinicHourList hours, int tab) {
        hours.findViewById(R.id.functionLayout).findViewWithTag(1000 + tab).performClick();
        return rows(hours);
    }

    protected static List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.base);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(String.join("|", texts(list.getAdapter().getView(i, null, list))));
        return out;
    }

    /** The first row of a doctor whose session takes bookings. */
    protected static int openRow(List<String> rows) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains("|") && !rows.get(i).matches(".*(停診|停止掛號|額滿)")) return i;
        }
        throw new AssertionError("no open session in " + rows);
    }

    protected static void tapRow(Activity screen, int row) {
        ListView list = screen.findViewById(R.id.base);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        settle(50);
    }

    /** Title and message of the latest alert, as "title / message". */
    protected static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage();
    }

    protected static void button(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        settle(50);
    }

    /** Taps a form button that opens an input dialog, types the text and confirms. */
    protected static void enter(View field, String text) {
        field.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.editTextDialogUserInput)).setText(text);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    /** Enters the ID and the ROC birthday (year, month, day) into a booking or query form. */
    protected static void fill(Activity form, View idField, String id, String... birthday) {
        enter(idField, id);
        for (int i = 0; i < birthday.length; i++) enter(form.findViewById(BIRTHDAY[i]), birthday[i]);
    }

    /** Presses the form button that shows the text. */
    protected static void pressText(Activity screen, String text) {
        for (View v : screen.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                settle(50);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Waits for the reply dialog of a booking, query or cancel (the dialog titled so). */
    protected static String reply(String title) {
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return alert();
    }

    /** From clinic 0's menu: the next day's first open session in the timetable, confirmed, then the form filled and sent. */
    protected static OnLineBookingSetupDataInput book(MainMenuHospital menu, String id, String... birthday) {
        OnLineClinicHourList hours = timetable(menu);
        tapRow(hours, openRow(day(hours, 1)));
        button(DialogInterface.BUTTON_POSITIVE);
        OnLineBookingSetupDataInput form = next(OnLineBookingSetupDataInput.class);
        fill(form, form.findViewById(R.id.userID), id, birthday);
        pressText(form, "送出掛號");
        return form;
    }
}

package com.dradetor.mobile.member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.AppTest;
import com.dradetor.hospital.register.ansn.home.MainMenuHospital;
import com.dradetor.hospital.register.ansn.rf.RFPushActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the member and refill tests: the hospital menu, the member centre, input dialogs and alerts. */
public abstract class MemberFlow extends AppTest {

    /** Starts the app for clinic 0 and returns its menu. */
    protected static MainMenuHospital startHospital() {
        return startAt(0, MainMenuHospital.class);
    }

    protected static View tagged(Activity screen, String tag) {
        return screen.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Taps the member button of a menu and returns the member centre it opens. */
    protected static Member memberCentre(Activity menu) {
        tagged(menu, "2003").performClick();
        return next(Member.class);
    }

    /** Fills in the login page and taps login; the caller waits for the outcome. */
    protected static void logIn(Member member, String idNo, int year, int month, int day, String pwd) {
        type(member.findViewById(R.id.idNoBtn), idNo);
        pickBirthday(member.findViewById(R.id.birthdayBtn), year, month, day);
        type(member.findViewById(R.id.pwdBtn), pwd);
        member.findViewById(R.id.loginIB).performClick();
    }

    /** Logs in, then waits for the profile page and the refill screen that the login opens over it. */
    protected static void logInToProfile(Member member, String idNo, int year, int month, int day, String pwd) {
        logIn(member, idNo, year, month, day, pwd);
        waitFor(member, R.id.memberProfileFragment);
        next(RFPushActivity.class);
    }

    /** Waits until the member pages show the given destination (R.id.loginFragment, ...). */
    protected static void waitFor(Member member, int destination) {
        runUntil(() -> androidx.navigation.Navigation.findNavController(member, R.id.fragment)
                .getCurrentDestination().getId() == destination);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for an alert (a dialog with a message, not a progress cover), checks its message and closes it with its button. */
    protected static void alert(String expected) {
        answer(expected, DialogInterface.BUTTON_NEUTRAL);
    }

    /** Waits for a dialog with a message, checks it and answers it with the given button. */
    protected static void answer(String expected, int button) {
        runUntil(() -> !(dialog() instanceof android.app.ProgressDialog) && message().length() > 0);
        assertEquals(expected, message());
        press(button);
    }

    /** The message of the latest dialog while it shows, else "". */
    private static String message() {
        Dialog d = dialog();
        TextView m = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    /** Taps a button of the latest dialog (platform or AppCompat alert). */
    protected static void press(int which) {
        Dialog d = dialog();
        Button b = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(which);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button, types the text into the input dialog it opens and confirms it. */
    protected static void type(View button, String text) {
        button.performClick();
        find(dialog().getWindow().getDecorView(), EditText.class).get(0).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the button and picks a ROC (民國) birthday in the date dialog it opens. */
    protected static void pickBirthday(View button, int year, int month, int day) {
        button.performClick();
        List<NumberPicker> pickers = pickers();
        pickers.get(0).setValue(year);
        pickers.get(1).setValue(month);
        pickers.get(2).setValue(day);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Year, month and day pickers of the latest dialog. */
    protected static List<NumberPicker> pickers() {
        return find(dialog().getWindow().getDecorView(), NumberPicker.class);
    }

    protected static <V extends View> List<V> find(View root, Class<V> type) {
        List<V> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }
}

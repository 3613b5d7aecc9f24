/*
 * Walks the app screen by screen under Robolectric, starting from MainActivity. For each screen it
 * prints the texts, along with those of a showing dialog, then waits for the next activity the app
 * starts and launches it. The walk stops after eight screens or when no activity starts within
 * twenty seconds. On ClinicSelect it clicks the button of the clinic named by the clinic system
 * property.
 */
package com.dradetor.hospital.register.ansn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dradetor.hospital.register.ansn.home.ClinicSelect;
import com.dradetor.hospital.register.ansn.home.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a person would, under Robolectric with the stand-in servers, and prints each screen that it
 * reaches: `mvn -q test -Dtest=StartApp -Dclinic=0` (clinic 0 to 5 is tapped on the clinic choice). Not a test.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        // Integer.getInteger reads -Dclinic and falls back to 0 when the property is absent or not
        // a number.
        int clinic = Integer.getInteger("clinic", 0);
        Activity screen = launch(MainActivity.class, new Intent());
        for (int i = 0; i < 8; i++) {
            print(screen);
            // null means no activity started before the deadline, which ends the walk.
            Intent intent = waitForNext();
            if (intent == null) return;
            try {
                screen = launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            // Clinic buttons are tagged from 1001 upward, so clinic 2 clicks the view tagged
            // "1003".
            if (screen instanceof ClinicSelect) {
                screen.getWindow().getDecorView().findViewWithTag(String.valueOf(1001 + clinic)).performClick();
            }
        }
    }

    private static Intent waitForNext() {
        Intent[] found = new Intent[1];
        long end = System.currentTimeMillis() + 20000;
        // Intents without a component are taken and passed over. The 20-second deadline also ends
        // the wait, so an idle screen ends the walk before runUntil's one-minute failure.
        runUntil(() -> (found[0] = shadowOf(app()).getNextStartedActivity()) != null && found[0].getComponent() != null
                || System.currentTimeMillis() > end);
        return found[0] != null && found[0].getComponent() != null ? found[0] : null;
    }

    private static void print(Activity screen) {
        View root = screen.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog still showing is printed, so one dismissed earlier does not repeat on
        // later screens.
        String shown = dialog != null && dialog.isShowing() ? " dialog " + texts(dialog.getWindow().getDecorView()) : "";
        System.out.println("== " + screen.getClass().getName() + " " + texts(root) + shown);
    }
}

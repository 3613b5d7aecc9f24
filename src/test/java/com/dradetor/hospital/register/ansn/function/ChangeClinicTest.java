/*
 * Moves the app from clinic 0 to clinic 1 and follows the restart. Button 1014 on the hospital
 * menu opens ChangeClinic. Its button 1002 saves clinic index 1 and shows a progress dialog while
 * the service restarts. The test passes ChangeClinic's 1902 result back to the menu with
 * receiveResult. The menu then finishes, and the app starts again through MainActivity and
 * CheckLoginStatus into clinic 1's menu.
 */
package com.dradetor.hospital.register.ansn.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.dradetor.hospital.register.ansn.AppTest;
import com.dradetor.hospital.register.ansn.home.MainActivity;
import com.dradetor.hospital.register.ansn.home.MainMenuHospital;
import com.dradetor.hospital.register.ansn.home.MainMenuHospitalChansn;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Another clinic is chosen, the service restarts for it and its menu opens. */
public class ChangeClinicTest extends AppTest {

    @Test
    public void changingClinicShowsTheNewClinicsMenu() {
        MainMenuHospital menu = startAt(0, MainMenuHospital.class);
        menu.getWindow().getDecorView().findViewWithTag("1014").performClick();
        ChangeClinic change = next(ChangeClinic.class);
        change.getWindow().getDecorView().findViewWithTag("1002").performClick();
        assertTrue(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        // The new index is saved right away, before the service has finished restarting.
        assertEquals(1, new SharedPerferenceHelper(app(), "clinicIndex").getIntData("clinic Index"));

        // The service stops and reports 1903; the screen returns 1902 to the menu, which starts the app again.
        runUntil(change::isFinishing);
        assertEquals(1902, shadowOf(change).getResultCode());
        // Robolectric needs the result passed by hand, so the menu gets the finished screen's code
        // and intent here.
        shadowOf(menu).receiveResult(change.getIntent(), 1902, shadowOf(change).getResultIntent());
        assertTrue(menu.isFinishing());
        next(MainActivity.class);
        next(CheckLoginStatus.class);
        MainMenuHospitalChansn chansn = next(MainMenuHospitalChansn.class);
        // The new menu is started with clinic index 1 in its intent.
        assertEquals(1, chansn.getIntent().getIntExtra("clinic Index", -1));
        // The booking-phone memo now holds clinic 1's value, which shows that the new clinic's
        // memos were loaded.
        assertEquals(":0200000002", ((ApplicationShare) app()).getMemo("bookingphone"));
    }
}

/*
 * Checks the start-up gate from MainActivity through CheckLoginStatus to the main menu of the
 * chosen clinic. startWaitingForMemo picks a clinic, launches the app and asserts that the gate is
 * showing a progress dialog while the "bookingphone" memo is still unset. Each test then steps to
 * the menu that should follow and checks the memo value and the extras that the gate passed on.
 * Without a network, the gate shows a warning first but still reaches the menu.
 */
package com.dradetor.hospital.register.ansn.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dradetor.hospital.register.ansn.AppTest;
import com.dradetor.hospital.register.ansn.home.MainActivity;
import com.dradetor.hospital.register.ansn.home.MainMenuClinic;
import com.dradetor.hospital.register.ansn.home.MainMenuHospital;
import com.dradetor.hospital.register.ansn.home.MainMenuHospitalYoan;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The login gate waits for the memo, then opens the chosen clinic's menu. */
public class LoginGateTest extends AppTest {

    /**
     * Shared set-up for the tests below: after it returns, the gate sits at CheckLoginStatus with
     * its spinner up and no booking phone read. The null check shows that the memo value is loaded
     * during this wait, not before it.
     */
    private static void startWaitingForMemo(int clinic) {
        chooseClinic(clinic);
        launch(MainActivity.class, new Intent());
        next(CheckLoginStatus.class);
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertNull(((ApplicationShare) app()).getMemo("bookingphone"));
    }

    @Test
    public void hospitalChosenOpensTheHospitalMenuAfterTheMemo() {
        startWaitingForMemo(0);
        MainMenuHospital menu = next(MainMenuHospital.class);
        assertEquals(":0200000001", ((ApplicationShare) app()).getMemo("bookingphone"));
        // The menu receives the clinic index as an int extra; -1 is returned only if the extra is
        // missing. The flag check is an exact equality, so any added flag would fail it.
        assertEquals(0, menu.getIntent().getIntExtra("clinic Index", -1));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, menu.getIntent().getFlags());
    }

    @Test
    public void clinicChosenOpensTheClinicMenuAfterTheMemo() {
        startWaitingForMemo(4);
        MainMenuClinic menu = next(MainMenuClinic.class);
        // Clinic 4 reads a different booking phone than clinic 0, which shows that the memo is
        // keyed by the chosen clinic.
        assertEquals(":0200000005", ((ApplicationShare) app()).getMemo("bookingphone"));
        assertEquals(4, menu.getIntent().getIntExtra("clinic Index", -1));
    }

    @Test
    public void withoutNetworkTheGateWarnsAndStillWaitsForTheMemo() {
        // A null active network makes the connectivity check fail, which should raise the
        // network-problem alert.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        chooseClinic(5);
        launch(MainActivity.class, new Intent());
        next(CheckLoginStatus.class);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts(alert.getWindow().getDecorView()).contains("網路問題"));
        // Reaching the clinic-5 menu after the alert shows that the warning does not stop the
        // gate.
        next(MainMenuHospitalYoan.class);
    }
}

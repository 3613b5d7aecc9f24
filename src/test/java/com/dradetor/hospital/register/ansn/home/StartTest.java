/*
 * Covers first and later starts of MainActivity and the clinic index kept in preferences. On a
 * fresh install the app unpacks its data so that doctor/memo.txt exists, then asks for a clinic;
 * the chosen index is saved, and the next start goes straight to CheckLoginStatus. The unpacking
 * happens only while memo.txt is missing, and a missing clinic index reads back as -1.
 */
package com.dradetor.hospital.register.ansn.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dradetor.hospital.register.ansn.AppTest;
import com.dradetor.hospital.register.ansn.function.CheckLoginStatus;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void freshInstallPicksClinicThenSecondStartSkipsIt() {
        launch(MainActivity.class, new Intent());
        assertTrue(new File(app().getFilesDir(), "doctor/memo.txt").exists());
        ClinicSelect select = next(ClinicSelect.class);
        // The button tagged 1003 saves clinic index 2, and index 2 then leads to the
        // MainMenuHospitalHuisn menu.
        select.getWindow().getDecorView().findViewWithTag("1003").performClick();
        assertEquals(2, new SharedPerferenceHelper(app(), "clinicIndex").getIntData("clinic Index"));
        next(CheckLoginStatus.class);
        next(MainMenuHospitalHuisn.class);

        launch(MainActivity.class, new Intent());
        // With an index saved, the second start goes straight to the login gate and skips the
        // clinic choice.
        next(CheckLoginStatus.class);
    }

    @Test
    public void assetIsUnzippedOnlyWhileTheMemoIsMissing() throws Exception {
        File memo = new File(app().getFilesDir(), "doctor/memo.txt");
        memo.getParentFile().mkdirs();
        Files.write(memo.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        launch(MainActivity.class, new Intent());
        // An existing memo.txt is left as it is, so the written "kept" survives a start.
        assertEquals("kept", new String(Files.readAllBytes(memo.toPath()), StandardCharsets.UTF_8));

        memo.delete();
        launch(MainActivity.class, new Intent());
        // Once the file is deleted, the next start unpacks it again; the unpacked memo contains a
        // line starting with "teamlist".
        assertTrue(new String(Files.readAllBytes(memo.toPath()), StandardCharsets.UTF_8).contains("\nteamlist"));
    }

    @Test
    public void clinicIndexReadsBackAsMinusOneWhenAbsent() {
        SharedPerferenceHelper sp = new SharedPerferenceHelper(app(), "clinicIndex");
        assertEquals(-1, sp.getIntData("clinic Index"));
        // Values are saved as strings, and getIntData parses "5" back as the int 5.
        sp.saveItTo("clinic Index", "5");
        assertEquals(5, sp.getIntData("clinic Index"));
    }
}

package com.dradetor.hospital.register.ansn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import stubs.StandInServer;

/**
 * Runs the app as Android would under Robolectric: the stand-in servers answer every call, activities that the app
 * starts are created in turn, and services that it starts are created and started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final List<Service> services = new ArrayList<>();

    @BeforeClass
    public static void startStandIn() {
        StandInServer.start();
        services.clear();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves the clinic as ClinicSelect does. */
    protected static void chooseClinic(int clinic) {
        new SharedPerferenceHelper(app(), "clinicIndex").saveItTo("clinic Index", String.valueOf(clinic));
    }

    /** Advances the main looper's clock and lets background work finish, starting any services asked for. */
    protected static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            startServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        runUntil(() -> System.currentTimeMillis() > end);
    }

    private static void startServices() {
        ShadowApplication sa = shadowOf(app());
        Intent i;
        while ((i = sa.getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
                Service running = null;
                for (Service s : services) if (s.getClass() == c) running = s;
                if (running == null) {
                    running = Robolectric.buildService(c, i).create().get();
                    services.add(running);
                }
                running.onStartCommand(i, 0, 1);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        while ((i = sa.getNextStoppedService()) != null) {
            for (Service s : new ArrayList<>(services)) {
                if (s.getClass().getName().equals(i.getComponent().getClassName())) {
                    s.onDestroy();
                    services.remove(s);
                }
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> c, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        startServices();
        return controller.get();
    }

    /** Waits for the next activity that the app starts, then creates and shows it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> expected) {
        ShadowApplication sa = shadowOf(app());
        Intent[] found = new Intent[1];
        runUntil(() -> (found[0] = sa.getNextStartedActivity()) != null
                && found[0].getComponent() != null);
        if (!found[0].getComponent().getClassName().equals(expected.getName())) {
            fail("started " + found[0].getComponent().getClassName() + " instead of " + expected.getName());
        }
        return launch(expected, found[0]);
    }

    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}

package com.dradetor.hospital.register.ansn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.dradetor.mobile.member.tool.MemberManager;
import com.dradetor.mobile.task.AsyncTask;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;
import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import stubs.StandInServer;

/**
 * Runs the app as Android would under Robolectric: the stand-in servers answer every call, activities that the app
 * starts are created in turn, and services that it starts are created and started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceReceiverContext.class)
public abstract class AppTest {
    private static final List<Service> services = new ArrayList<>();
    private static final List<ActivityController<?>> controllers = new ArrayList<>();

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
            destroyFinished();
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
        // A service that called stopSelf() is destroyed, as Android does (Robolectric only records the call).
        for (Service s : new ArrayList<>(services)) {
            if (shadowOf(s).isStoppedBySelf()) {
                s.onDestroy();
                services.remove(s);
            }
        }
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
        showRunning();
    }

    protected static <T extends Activity> T launch(Class<T> c, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        controllers.add(controller);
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
        // As on Android, a screen that finished is paused before the one it started resumes.
        destroyFinished();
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

    /** Lists the services started here as running (ActivityManager.getRunningServices), as Android would. */
    private static void showRunning() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Service s : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), s.getClass());
            running.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** A fresh start with the clinic chosen: MainActivity, the login gate, then that clinic's menu. */
    protected static <T extends Activity> T startAt(int clinic, Class<T> menu) {
        chooseClinic(clinic);
        launch(com.dradetor.hospital.register.ansn.home.MainActivity.class, new Intent());
        next(com.dradetor.hospital.register.ansn.function.CheckLoginStatus.class);
        return next(menu);
    }

    /** The running instance of a service that the app started, or null. */
    protected static <T extends Service> T runningService(Class<T> c) {
        startServices();
        for (Service s : services) if (c.isInstance(s)) return c.cast(s);
        return null;
    }

    /** Destroys the activities that have finished, as Android does. */
    private static void destroyFinished() {
        for (ActivityController<?> c : new ArrayList<>(controllers)) {
            if (c.get().isFinishing()) {
                controllers.remove(c);
                c.pause().stop().destroy();
            }
        }
    }

    /** Each test is a new run of the app: services and activities of an earlier test belong to its (gone) application. */
    @Before
    public void newProcess() throws ReflectiveOperationException {
        services.clear();
        controllers.clear();
        Field member = MemberManager.class.getDeclaredField("instance");
        member.setAccessible(true);
        member.set(null, null);
        // the view-model factory that ViewModelProviders.of uses keeps the first application it was given
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    @After
    public void forgetFirebase() throws InterruptedException {
        FirebaseApp.clearInstancesForTest();
        // Background work of this test finishes here, so that none of it reaches the next test.
        finishQueuedTasks();
    }

    /** Waits (at most a minute) until the tasks queued so far on the app's one task thread are done. */
    protected static boolean finishQueuedTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        onTaskThread(done::countDown);
        return done.await(60, TimeUnit.SECONDS);
    }

    /** Runs r on the app's one task thread once the tasks queued before it are done. */
    protected static void onTaskThread(Runnable r) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                r.run();
                return null;
            }
        }.execute();
    }
}

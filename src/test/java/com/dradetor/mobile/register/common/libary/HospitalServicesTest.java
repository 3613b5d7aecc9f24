/*
 * Starts HospitalServices with a clinic index and talks to it only through broadcasts. Request
 * flags go out on the service's action, and every extras bundle the service broadcasts on the
 * user-interface action is collected into replies. Tests then wait for a given reply flag or
 * compare the order of the flags. send and wait drive the main looper, so each reply has been
 * handled by the time they return.
 */
package com.dradetor.mobile.register.common.libary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.dradetor.hospital.register.ansn.AppTest;
import com.dradetor.mobile.register.common.libary.AnsnServices.HospitalServices;
import com.dradetor.mobile.register.common.libary.data.TeamItem;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/** The background service, talked to by broadcasts as the screens do. */
public class HospitalServicesTest extends AppTest {
    /**
     * Each test gets its own list, because JUnit makes a new instance for every test method.
     */
    private final List<Bundle> replies = new ArrayList<>();

    /** Starts the service as CommonFunction.checkService does, once MainActivity has made files/doctor. */
    private void start(int clinic) {
        // The doctor directory must exist before the service starts.
        new File(app().getFilesDir(), "doctor").mkdirs();
        chooseClinic(clinic);
        // The receiver is registered before startService so that no early reply is missed.
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.add(intent.getExtras());
            }
        }, new IntentFilter("com.dradetor.mobile.ansn.send.to.userinterface"), Context.RECEIVER_NOT_EXPORTED);
        app().startService(new Intent(app(), HospitalServices.class).putExtra("clinic Index", clinic));
        assertNotNull(runningService(HospitalServices.class));
    }

    private static void send(int flag) {
        app().sendBroadcast(new Intent("com.dradetor.mobile.ansn.sned.to.service").putExtra("Intent.Flag", flag));
        // Idling the main looper lets the service handle the broadcast before send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void wait(int millis) {
        // Advances the looper's clock by the given time, running any tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<Integer> flags() {
        List<Integer> out = new ArrayList<>();
        for (Bundle b : replies) out.add(b.getInt("Intent.Flag"));
        return out;
    }

    private Bundle reply(int flag) {
        runUntil(() -> flags().contains(flag));
        // Takes the newest reply carrying that flag.
        return replies.get(flags().lastIndexOf(flag));
    }

    @Test
    public void registerAndTimetableRequestsAreAnsweredOnceTheDataIsIn() throws InterruptedException {
        // The service's fetches wait behind this one until the early requests are answered.
        CountDownLatch release = new CountDownLatch(1);
        // Blocks the task thread, so the service's fetches queue up behind this task.
        onTaskThread(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            start(0);
            send(1003);
            // With no data yet, each request is answered with the second flag of its pair (10032,
            // 10042) rather than the first.
            send(1004);
        } finally {
            // Released in finally so that a failed start cannot leave the task thread blocked.
            release.countDown();
        }
        List<Integer> early = flags();
        // retainAll keeps only these four flags, in the order they arrived.
        early.retainAll(Arrays.asList(10031, 10032, 10041, 10042));
        assertEquals(Arrays.asList(10032, 10042), early);

        // The register list (4002) and the timetable's departments (4001) arrive, and the fetches
        // that the early requests started again are done.
        reply(4002);
        reply(4001);
        reply(10194);
        assertTrue(finishQueuedTasks());
        replies.clear();
        send(1003);
        send(1004);
        List<Integer> answers = flags();
        answers.retainAll(Arrays.asList(10031, 10032, 10041, 10042));
        // With the data in, the same requests get the first flag of each pair.
        assertEquals(Arrays.asList(10031, 10041), answers);
        assertTrue(flags().contains(4001));
    }

    @Test
    public void sendsTheClinicsTeamOnceTheTeamFileIsIn() {
        start(1);
        List<String> names = new ArrayList<>();
        // The 10194 reply carries the team list under "New team list Group by dept"; clinic 1's
        // three doctors must come in this order.
        for (Object item : reply(10194).getParcelableArrayList("New team list Group by dept")) {
            names.add(((TeamItem) item).getDocName());
        }
        assertEquals(Arrays.asList("張雅婷", "李國華", "黃信宏"), names);
    }

    @Test
    public void stopsAfter1001UnlessAScreenKeepsItAlive() {
        start(0);
        reply(4001);
        // The running service keeps the clinic in the "booking" preferences.
        assertTrue(app().getSharedPreferences("booking", 0).contains("clinic"));
        send(1001);
        wait(1500);
        // A 1002 sent 1500 ms after 1001 keeps the service alive through the next 4000 ms.
        send(1002);
        wait(4000);
        assertNotNull(runningService(HospitalServices.class));

        send(1001);
        // A 1001 on its own stops the service, which broadcasts 1902 and removes the clinic from
        // the preferences.
        wait(4000);
        runUntil(() -> runningService(HospitalServices.class) == null);
        assertTrue(flags().contains(1902));
        assertFalse(app().getSharedPreferences("booking", 0).contains("clinic"));
    }

    @Test
    public void aTrafficRequestFetchesTheTrafficList() {
        start(0);
        send(1020);
        reply(10204);
        // The first traffic reply is cleared so that the second request's answer is the one read.
        replies.clear();
        send(1020);
        HashMap<?, ?> traffic = (HashMap<?, ?>) reply(10204).getSerializable("New MT list");
        assertEquals(List.of("綠線 示範站2號出口步行5分鐘"), traffic.get("捷運"));
    }

    @Test
    public void timetableAndLinkFetchesThatFailSayWhenTheServerDoesNotAnswer() throws Exception {
        String data = System.getProperty("stubs.data");
        // Points stubs.data at an empty directory so that the fetches find no data; the old value
        // is put back in finally, or cleared if there was none.
        System.setProperty("stubs.data", Files.createTempDirectory("no-data").toString());
        try {
            start(3);
            reply(10042);
            send(1022);
            // The link request answers with 10222 twice.
            runUntil(() -> Collections.frequency(flags(), 10222) == 2);
        } finally {
            if (data == null) System.clearProperty("stubs.data");
            else System.setProperty("stubs.data", data);
        }
    }
}

package com.dradetor.mobile.register.common.libary.subfunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dradetor.hospital.register.ansn.AppTest;
import com.dradetor.hospital.register.ansn.home.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.PushTokens;

public class FCMHelperTest extends AppTest {

    /**
     * Builds the payload from alternating key/value arguments, so ("title", "a", "message", "b")
     * gives two entries; the count must be even.
     */
    private static Notification deliver(String... keyValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
        Robolectric.setupService(FCMHelper.class).onMessageReceived(new RemoteMessage(data));
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /** A message with an action opens the app with it; one with a title is also kept for the menu's notice. */
    @Test
    public void receivedMessagePostsNotification() {
        String action = "{\"rf\":{\"unit\":\"ansn\",\"idNo\":\"A123456789\",\"birthday\":\"0490312\",\"prescriptionNo\":\"RX0001\"}}";
        Notification n = deliver("message", "您的慢箋已可預約領藥", "fmaction", action);
        assertEquals("提醒您", shadowOf(n).getContentTitle());
        assertEquals("您的慢箋已可預約領藥", shadowOf(n).getContentText());
        assertEquals("Push_Message_channel", n.getChannelId());
        // The saved intent is the one the PendingIntent wraps, that is, what a tap on the
        // notification launches.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(action, tap.getStringExtra("action info"));

        n = deliver("title", "門診異動", "message", "週二上午停診");
        assertEquals("門診異動", shadowOf(n).getContentText());
        // With no fmaction key, the tap intent carries no action extra at all.
        assertNull(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("action info"));
        // The stored notice puts the message before the title, each after a '#'.
        assertTrue(new SharedPerferenceHelper(app(), "UserInfo.ini").getData("notification").endsWith("#週二上午停診#門診異動"));

        String later = action.replace("RX0001", "RX0003"); // each tap opens its own push's action
        n = deliver("message", "您的慢箋已可預約領藥", "fmaction", later);
        assertEquals(later, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("action info"));
    }

    @Test
    public void newTokenReachesThePushServer() {
        // The nanoTime suffix keeps the token distinct from earlier entries, so the wait below
        // cannot pass on a stale key.
        String token = "token-" + System.nanoTime();
        Robolectric.setupService(FCMHelper.class).onNewToken(token);
        // Registration is not checked right after onNewToken; the test waits until the token shows
        // up.
        runUntil(() -> PushTokens.registered().containsKey(token));
        assertEquals("ansn,3", PushTokens.registered().get(token));

        // once a clinic is chosen, a refreshed token goes under its name
        chooseClinic(1);
        String next = "token-" + System.nanoTime();
        Robolectric.setupService(FCMHelper.class).onNewToken(next);
        runUntil(() -> PushTokens.registered().containsKey(next));
        assertEquals("chansn,3", PushTokens.registered().get(next));
    }
}

package com.dradetor.mobile.register.common.libary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the reminder alarms that RemindHelper and RefillRemindHelper set, and hands the
 * "notification content" text to RemindNotification, which posts the notification.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent notification = new Intent(context, RemindNotification.class);
        notification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notification.putExtra("notification content", intent.getStringExtra("notification content"));
        context.startActivity(notification);
    }
}

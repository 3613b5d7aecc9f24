/*
 * Shows a reminder notification when started with a "notification content" extra: it registers the
 * shared channel, posts a notification whose custom layout shows the message and whose tap opens
 * MainActivity, then closes itself. The notification ID is fixed, so a new reminder replaces any
 * earlier one still showing.
 */
package com.dradetor.mobile.register.common.libary;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.hospital.register.ansn.home.MainActivity;

public class RemindNotification extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The launching intent must carry extras; getExtras() returns null otherwise and this line
		// throws.
		String message = getIntent().getExtras().getString("notification content");
		Intent ii = new Intent(this, MainActivity.class);
		ii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(this, 0,
				ii, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		// From Android 8 a notification is shown only on a channel; the one FCMHelper uses.
		NotificationChannel channel = new NotificationChannel("Push_Message_channel", "提醒通知",
				NotificationManager.IMPORTANCE_DEFAULT);
		channel.enableVibration(true);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		Notification noti = new Notification.Builder(this, "Push_Message_channel").setSmallIcon(R.drawable.ic_stat_name)
				.setTicker(message).setWhen(System.currentTimeMillis()).build();
		// Default sound and vibration are added to the notification itself, not only through the
		// channel.
		noti.defaults |= Notification.DEFAULT_SOUND;
		noti.defaults |= Notification.DEFAULT_VIBRATE;
		RemoteViews rv = new RemoteViews(getPackageName(),
				R.layout.ustom_notification);
		rv.setTextViewText(R.id.text, message);
		// The custom RemoteViews layout replaces the standard content, so the message appears only
		// through R.id.text.
		noti.contentView = rv;
		noti.contentIntent = pi;
		((android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE))
				.notify(10, noti);
		finish();
		super.onCreate(savedInstanceState);
	}
}

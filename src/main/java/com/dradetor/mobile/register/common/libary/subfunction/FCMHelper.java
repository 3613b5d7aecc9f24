/*
 * Receives Firebase Cloud Messaging tokens and data messages, shows them as notifications and
 * registers each token with a push server. The Context constructor initializes Firebase and calls
 * logToken, whose success listener stores the token in the "RemindPlst" preferences and calls
 * register. When the system runs the class as a service, onNewToken does the same registration.
 * register uses the shared clinicID to pick a unit name from CommandPool.UnitEName and posts it on
 * a background PostTokenToServer task. onMessageReceived turns a data payload into a notification
 * through sendNotification and then calls MemberManager's verification.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dradetor.hospital.register.ansn.R;
import com.dradetor.hospital.register.ansn.home.MainActivity;
import com.dradetor.mobile.member.tool.MemberManager;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.task.AsyncTask;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FCMHelper extends FirebaseMessagingService {

    private String deviceToken;

    public int getClinicID() {
        return clinicID;
    }

    public void setClinicID(int clinicID) {
        this.clinicID = clinicID;
    }

    /**
     * Extra key under which a push's action string is passed to MainActivity.
     */
    public static final String ActionInfo = "action info";

    /**
     * Index into CommandPool.UnitEName used by register, so it must stay within that array.
     */
    private int clinicID;

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }


    /**
     * Set only by the Context constructor, and the no-argument constructor leaves it null; the
     * service callbacks pass the service itself as the Context instead.
     */
    private Context context;

    public FCMHelper(Context context) {
        this.context = context;
        this.clinicID = 0;
        FirebaseApp.initializeApp(context);
        logToken();
    }

    /**
     * Used when the class is created as a service. It skips Firebase setup and token fetching, and
     * leaves context null, which logToken reads.
     */
    public FCMHelper() {
    }

    /**
     * Fetches the current token asynchronously. All the work happens in the success listener, so
     * nothing runs if the fetch fails.
     */
    public void logToken() {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                deviceToken = token;
                SharedPerferenceHelper clinicTableData = new SharedPerferenceHelper(context, "clinicIndex");

                // The clinic index is read again here instead of kept from the constructor, so the
                // latest saved clinic decides the unit name.
                clinicID = clinicTableData.getIntData("clinic Index");

                // -1 is mapped to 0 so the UnitEName lookup in register stays non-negative.
                if (clinicID == -1) {
                    clinicID = 0;
                }

                // commit writes synchronously, so the token is saved before registration starts.
                context.getSharedPreferences("RemindPlst", MODE_PRIVATE).edit().putString("token", deviceToken).commit();

                if( deviceToken != null ){
                    register(deviceToken);
                }

                Log.d("token", "token received");
            }
        });

    }


    /**
     * The stored clinic index is read first, so a refreshed token is registered under the
     * user's unit name.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d("ContentValues", "Refreshed token");
        SharedPerferenceHelper clinicTableData = new SharedPerferenceHelper(this, "clinicIndex");
        clinicID = clinicTableData.getIntData("clinic Index");
        if (clinicID == -1) {
            clinicID = 0;
        }
        deviceToken = s;
        register(deviceToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only data payloads are handled; a message with an empty data map does nothing, not even
        // the verification call.
        if (remoteMessage.getData().size() > 0) {

            Log.d("ContentValues", "Message data payload: " + remoteMessage.getData());
            SharedPerferenceHelper mySP = new SharedPerferenceHelper(FCMHelper.this, "UserInfo.ini");
            // "HH" is a 24-hour clock, so morning and evening times stay distinct.
            String time = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN).format(new Date());
            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("message");
            String action = remoteMessage.getData().get("fmaction");



            // The action field wins over the title. With an action, the message text is shown and
            // the action is passed to MainActivity. A titled message without an action is saved to
            // "UserInfo.ini" as time#message#title, and its notification shows the title instead
            // of the message.
            if (action != null){
                sendNotification(message,action);
            }else if (title != null){
                mySP.saveItTo("notification",time + "#" + message+ "#" + title );
                sendNotification(title);
            }else {
                sendNotification(message);
            }

            // Runs after every non-empty data message, whichever branch was taken.
            MemberManager.getInstance().verification();
        }
    }

    private void sendNotification(String messageBody) {
        sendNotification(messageBody, null);
    }

    public void sendNotification(String messageBody, String action) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity, so tapping the notification
        // returns to it instead of stacking another screen on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (action != null){
            intent.putExtra(ActionInfo,action);
        }

        PendingIntent pendingIntent;
        // From Android 12 a mutability flag is required. Both branches use request code 0 and the
        // same target activity, so FLAG_CANCEL_CURRENT makes a fresh intent holding only this push's action.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        }else{
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        }


        // Every notification uses the same channel id. The channel is created on each call, and
        // Android leaves an existing channel's importance unchanged when it is created again.
        String channelId = "Push_Message_channel";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle("提醒您")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                        .setSound(defaultSoundUri)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channel is needed since Android Oreo
        NotificationChannel channel = new NotificationChannel(channelId, "提醒通知",
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableVibration(true);
        channel.enableLights(true);
        notificationManager.createNotificationChannel(channel);

        // A fixed notification id of 0 means each new push replaces the one still shown.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Builds the form on the caller's thread, and PostTokenToServer does the posting. The form
     * sends the token, the unit name for clinicID and the constant type "3".
     */
    public void register(String token) {
        Log.d("a", "register");

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("name", CommandPool.UnitEName[clinicID]);
        data.put("type", "3");

        PostTokenToServer mPostTokenToServer = new PostTokenToServer();
        mPostTokenToServer.execute(data);

    }

    /**
     * Posts the form once with request tag 101 and only logs the outcome; a failed post is not
     * retried, and nothing is reported back to the caller.
     */
    private class PostTokenToServer extends AsyncTask<HashMap<String, String>, Void, Void> {

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(HashMap<String, String>... params) {
            HashMap<String, String> data = params[0];

            TaskParams myTaskParams = new TaskParams();
            myTaskParams.setUrlString("http://push.server.example:11905/APNSupporter/GetToken");
            myTaskParams.setTag(101);
            myTaskParams.setParams(data);

            try {
                TaskReturn tr = NetworkHelper.post(myTaskParams);

                // Only status 200 counts as success, and its response message is logged.
                if (tr.getResponseCode() == 200) {
                    nslog(tr.getResponseMessage());
                } else {
                    nslog("token register false");
                }
            } catch (Exception e) {
                nslog("token register false " + e.getLocalizedMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Null messages are dropped; the log tag is the runtime class's simple name.
     */
    public void nslog(String message) {
        if (message == null) {
            return;
        }
        String log = this.getClass().getSimpleName();
        Log.d(log, message);

    }

}

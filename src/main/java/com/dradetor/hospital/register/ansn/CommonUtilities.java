/*
 * Holds shared constants for push messaging and a helper that broadcasts a text message under one
 * fixed action name, so any receiver registered for that action can show it.
 */
package com.dradetor.hospital.register.ansn;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    static final String EXTRA_MESSAGE = "message";

    static final String SERVER_URL = "http://push.vendor.example:11905/APNSupporter";

    static final String TAG = "Ansn";

    public static final String DISPLAY_MESSAGE_ACTION =
            "com.dradetor.mobile.register.common.libary.gcm.DISPLAY_MESSAGE";

    /**
     * The text goes under the EXTRA_MESSAGE key, so a receiver must read that same key to get it
     * back.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

}

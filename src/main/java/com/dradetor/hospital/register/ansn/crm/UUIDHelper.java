package com.dradetor.hospital.register.ansn.crm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id ("did") sent with every CRM request: a random UUID made on first use and kept in
 * SharedPreferences, so it stays the same for the life of the install.
 */
public class UUIDHelper {
    private static final String PREFS_NAME = "deviceUUID";
    private static final String KEY_UUID = "uuid";

    public static synchronized String id(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_UUID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_UUID, id).apply();
        }
        return id;
    }
}

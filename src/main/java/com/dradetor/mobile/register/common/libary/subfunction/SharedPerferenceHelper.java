package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Text values in one private preferences file. Numbers are kept as text too: getIntData parses
 * what saveItTo wrote.
 */
public class SharedPerferenceHelper {
    private final SharedPreferences sharedPreferences;

    public SharedPerferenceHelper(Context context, String fileName) {
        sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void saveItTo(String key, String value) {
        sharedPreferences.edit().putString(key, value).commit();
    }

    /**
     * null when nothing is stored under key.
     */
    public String getData(String key) {
        return sharedPreferences.getString(key, null);
    }

    /**
     * -1 when nothing is stored under key or the text is not a number.
     */
    public int getIntData(String key) {
        String value = getData(key);
        if (value == null) return -1;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

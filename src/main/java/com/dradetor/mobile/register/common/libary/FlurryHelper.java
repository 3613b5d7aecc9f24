package com.dradetor.mobile.register.common.libary;

import android.content.Context;

/**
 * Stand-in for the analytics SDK session calls: a no-op. No analytics are collected or sent.
 */
public class FlurryHelper {

    public static void startLoging(Context context, String flurryId) {
    }

    public static void stopLoging(Context context) {
    }
}

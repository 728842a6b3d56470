/*
 * Every method checks the volatile flag first, so with logging off nothing reaches Log, and a
 * change made on one thread is seen by all.
 */
package com.tornevel.sdk.utils;

import android.util.Log;

/**
 * The SDK's log, written to android.util.Log under one tag. Quiet until PPSdk.enableDebugLog(true).
 */
public class Logger {
    private static final String TAG = "PPSdk";
    private static volatile boolean enabled;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void debug(String msg) {
        // String.valueOf turns a null message into the text "null".
        if (enabled) Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        if (enabled) Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        if (enabled) Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        if (enabled) Log.e(TAG, String.valueOf(msg));
    }
}

/*
 * Forwards SDK messages and stack traces to the Android log under one fixed tag, at info, debug
 * and error level.
 */
package com.tencent.ads;

import android.util.Log;

public class Logger {
    private static final String TAG = "OnlineSDK";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void printStackTrace(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }
}

/*
 * Static wrappers over android.util.Log that write debug, warning and error messages, with or
 * without a throwable, under one fixed tag, so all library output can be filtered together.
 */
package com.zm.lib.skinmanager.Views;

import android.util.Log;

public class SkinLog {
    private static final String TAG = "SkinManager";

    public static void warnThrowable(Throwable exception) {
        Log.w(TAG, exception);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debugException(String msg, Throwable exception) {
        Log.d(TAG, msg, exception);
    }

    public static void errorException(String msg, Throwable exception) {
        Log.e(TAG, msg, exception);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void warnException(String msg, Throwable exception) {
        Log.w(TAG, msg, exception);
    }
}

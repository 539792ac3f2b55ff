/*
 * Stand-in for the Log class of the vendor SDK com.cp.sdk.common (not served by any registry): the one
 * member the app calls, show(msg), writes a debug line to the Android log.
 */
package com.cp.sdk.common.utils;

public class Log {
    private static final String TAG = "CpLog";

    public static void show(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }
}

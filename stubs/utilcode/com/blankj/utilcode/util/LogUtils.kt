/*
 * Stand-in for utilcode's com.blankj.utilcode.util.LogUtils with the junk-named member the code calls
 * (the served utilcodex has no such member): hxsjzlrGv3QAF(msg) writes a debug line to the Android log.
 */
package com.blankj.utilcode.util

object LogUtils {
    private const val TAG = "LogUtils"

    @JvmStatic
    fun hxsjzlrGv3QAF(msg: String) {
        android.util.Log.d(TAG, msg)
    }
}

// Stand-in for PrivacySentry's hook-sentry log helper under the junk names the code uses: writes the
// message to the Android log.
package com.yl.lib.sentry.hook.util

import android.util.Log

class hxsjzlumeKcA {
    object hxsjzliJFsM1 {
        @JvmStatic
        fun hxsjzlB8dmOPL(tag: String, msg: String) {
            Log.i(tag, msg)
        }
    }
}

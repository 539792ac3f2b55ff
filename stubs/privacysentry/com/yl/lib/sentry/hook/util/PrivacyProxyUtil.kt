// Stand-in for PrivacySentry's hook-sentry PrivacyProxyUtil (JitPack only): doFilePrinter writes the
// method name and its description to the Android log.
package com.yl.lib.sentry.hook.util

import android.util.Log

class PrivacyProxyUtil {
    object Util {
        @JvmStatic
        fun doFilePrinter(funName: String, methodDocumentDesc: String) {
            Log.i(funName, methodDocumentDesc)
        }
    }
}

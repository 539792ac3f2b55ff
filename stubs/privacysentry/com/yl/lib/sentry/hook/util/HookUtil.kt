// Stand-in for PrivacySentry's hook-sentry HookUtil (JitPack only): the tracker's reporter writes each
// privacy-relevant access to the Android log.
package com.yl.lib.sentry.hook.util

import android.util.Log

class HookUtil {
    object Tracker {
        @JvmField
        val reporter = Reporter()
    }

    class Reporter {
        fun report(funName: String, funAlias: String, msg: String, isVisitorModel: Boolean) {
            Log.d("PrivacySentry", "$funName-$funAlias: $msg (visitor=$isVisitorModel)")
        }
    }
}

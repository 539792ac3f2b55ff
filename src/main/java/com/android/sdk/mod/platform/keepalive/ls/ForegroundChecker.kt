/*
 * Reports app visibility once per transition. On start and stop lifecycle events it compares the
 * event with the last recorded state and reports only when the state changes.
 */
package com.android.sdk.mod.platform.keepalive.ls

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import sdk.core.base.lib.platform.stat.utils.StatReporter

class ForegroundChecker : LifecycleObserver {

    companion object ViewModel {
        /**
         * Null until the first event, so the first start or stop always reports. Only this class
         * can change it.
         */
        var lastForeground: Boolean? = null
            private set
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onAppForeground() {
        if (lastForeground != true) {
            StatReporter.report(-1, true, -1)
            lastForeground = true
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onAppBackground() {
        if (lastForeground != false) {
            StatReporter.report(-1, false, -1)
            lastForeground = false
        }
    }
}

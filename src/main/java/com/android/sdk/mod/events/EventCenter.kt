package com.android.sdk.mod.events

import android.util.Log
import com.android.sdk.mod.component.KLBaseApplication
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's events: the privacy agreement (notify), the app going to the foreground or background
 * and the attribution status. setEnabled(false) silences the app-state events.
 */
object EventCenter {
    private const val TAG = "EventCenter"

    val instance get() = this

    private var enabled = true
    /**
     * Copy-on-write, so observers can add or remove themselves while notify iterates; addIfAbsent
     * ignores duplicates.
     */
    private val agreeObservers = CopyOnWriteArrayList<(Boolean) -> Unit>()

    /** Whether an activity of the app is started. */
    var isAppForeground = false
        private set

    fun addAgreeObserver(observer: (Boolean) -> Unit) {
        agreeObservers.addIfAbsent(observer)
    }

    fun removeAgreeObserver(observer: (Boolean) -> Unit) {
        agreeObservers.remove(observer)
    }

    /** The privacy dialog closed with this answer; on agreement the SDK parts start. */
    fun notify(agreed: Boolean) {
        Log.d(TAG, "privacy agreed=$agreed")
        if (agreed) {
            // The SDK start runs before the observers are told, so they see its result.
            KLBaseApplication.getInstance().initPrivacyPolicy()
        }
        for (observer in agreeObservers) observer(agreed)
    }

    fun setEnabled(enabled: Boolean) {
        // Only the foreground, background and status logs are silenced; isAppForeground still
        // updates.
        this.enabled = enabled
    }

    fun onAppForeground() {
        isAppForeground = true
        if (enabled) Log.d(TAG, "app in foreground")
    }

    fun onAppBackground() {
        isAppForeground = false
        if (enabled) Log.d(TAG, "app in background")
    }

    fun onStatusChanged(oldStatus: String, newStatus: String) {
        if (enabled) Log.d(TAG, "attribution status $oldStatus -> $newStatus")
    }
}

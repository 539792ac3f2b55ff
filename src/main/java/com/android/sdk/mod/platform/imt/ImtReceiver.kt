package com.android.sdk.mod.platform.imt

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Declared receiver whose broadcasts are accepted but ignored.
 */
class ImtReceiver : BroadcastReceiver() {
    // Broadcasts are accepted but not handled.
    override fun onReceive(context: Context, intent: Intent) {
    }
}

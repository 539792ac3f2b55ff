/*
 * Reports one screen-off event: the first broadcast with a non-null context and intent unregisters
 * the receiver through the constructor's context, and only ACTION_SCREEN_OFF invokes the callback.
 */
package com.android.sdk.mod.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ScreenOffReceiver(
    private val context: Context,
    private val screenOffCallback: () -> Unit
) : BroadcastReceiver() {
    override fun onReceive(
        ctx: Context?, intent: Intent?
    ) {
        if (ctx == null || intent == null) {
            return
        }
        context.unregisterReceiver(this)
        when (intent.action) {
            Intent.ACTION_SCREEN_OFF -> {
                screenOffCallback.invoke()
            }
        }
    }
}

/*
 * Supplies Handlers whose callback ignores every message; returning false lets each Handler fall
 * through to its own handleMessage.
 */
package com.android.sdk.mod.utils

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.cp.sdk.common.utils.HandlerThread

object LauncherHandler {
    private val uiHandler by lazy {
        Handler(Looper.getMainLooper(), Handler.Callback { handleMessage(it) })
    }

    fun createHandler() = HandlerThread.newHandler(Handler.Callback { handleMessage(it) })

    // 消息不做处理
    private fun handleMessage(msg: Message): Boolean {
        return false
    }
}

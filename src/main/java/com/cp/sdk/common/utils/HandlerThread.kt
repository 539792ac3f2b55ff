package com.cp.sdk.common.utils

import android.os.Handler

/** The SDK's one background thread; every handler made here runs its messages on it. */
object HandlerThread {
    private val thread by lazy {
        // Started on the first newHandler() and never quit.
        android.os.HandlerThread("sdk-worker").apply { start() }
    }

    fun newHandler(callback: Handler.Callback): Handler = Handler(thread.looper, callback)
}

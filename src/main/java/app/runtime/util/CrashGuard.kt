/*
 * Installs itself as the process-wide uncaught exception handler and keeps the main thread alive.
 * When a crash is judged swallowable on the main thread, it re-enters Looper.loop so messages keep
 * flowing. install must run before any exception arrives, because the saved previous handler is
 * lateinit.
 */
package app.runtime.util

import android.os.Looper

object CrashGuard : Thread.UncaughtExceptionHandler {

    private lateinit var defaultUncaughtExceptionHandler: Thread.UncaughtExceptionHandler

    /**
     * 安装兜底器
     */
    fun install(swallow: Boolean = true) {
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /**
     * 主线程恢复循环
     */
    fun loopMainLooper() {
        try {
            Looper.loop()
        } catch (e: Exception) {
            // Only Exception is caught here, and each recovery nests another loop inside this
            // call.
            uncaughtException(Thread.currentThread(), e)
        }
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        Logger.logInfo("uncaughtException in ${thread.name}, ${ex.message}")
        val isMainThread = thread == Looper.getMainLooper().thread
        val shouldSwallow = shouldSwallow(thread, ex)
        if (shouldSwallow) {
            if (isMainThread) {
                loopMainLooper()
            }
        } else {
            defaultUncaughtExceptionHandler.uncaughtException(thread, ex)
        }
    }

    private fun shouldSwallow(thread: Thread, ex: Throwable): Boolean {
        return true
    }
}

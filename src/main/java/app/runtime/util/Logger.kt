/*
 * Writes tagged diagnostic lines to standard output and error, each stamped with process id,
 * thread id and the calling class. Info output appears only when the SDK reports debug mode or
 * when enableDebugIfFileExists found its marker file. That method sets the flag and never clears
 * it, while logError always prints.
 */
package app.runtime.util

import android.content.Context
import android.os.Build
import android.os.Process
import com.yl.lib.privacy_proxy.PrivacyProxyCall
import com.yl.lib.privacy_replace.PrivacyFile
import java.io.PrintWriter
import java.io.StringWriter
import sdk.facade.SdkManager

object Logger {

    // 是否打开了日志总开关
    private var debugEnabled = false

    fun logInfo(s: String) {
        if (SdkManager.instance.isDebugMode() || debugEnabled) {
            try {
                // Any failure while building or printing the line is dropped, so logging does not
                // throw to the caller.
                System.out.println("-LAUNCHSDK -pid:" + Process.myPid() + " tid:" + Thread.currentThread().id + " >> " + getCallerClassName() + ">>:" + s)
            } catch (t: Throwable) {
            }
        }
    }

    fun log(s: String) {
        logInfo(s)
    }

    fun logError(t: Throwable) {
        logError(t.toString())
    }

    fun logError(s: String) {
        System.err.println("pid:" + Process.myPid() + " tid:" + Thread.currentThread().id + " tName: >> " + getCallerClassName() + ">>:" + s)
    }

    fun logTrace(s: String) {
        if (SdkManager.instance.isDebugMode() || debugEnabled) {
            RuntimeException("-LAUNCHSDK -" + s).fillInStackTrace().printStackTrace()
        }
    }

    fun logException(e: Throwable) {
        // 调用printStackTrace打印异常
        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        // The trace is rendered into a string first, so it goes through logInfo and obeys the same
        // debug gate.
        e.printStackTrace(printWriter)
        printWriter.close()
        try {
            writer.close()
        } catch (unused: Throwable) {
        }
        logInfo("异常信息：\n" + writer.toString())
    }

    // 判断日志总开关是否打开
    fun isDebugEnabled(): Boolean {
        return debugEnabled
    }

    // 获取调用我的类的类名
    private fun getCallerClassName(): String {
        try {
            // Index 0 is this method and index 1 the logging method that called it, so index 2
            // names the frame one past that logging method.
            val stackTrace = RuntimeException("-LAUNCHSDK -").stackTrace
            if (stackTrace.size >= 2) {
                return stackTrace[2].className
            }
        } catch (t: Throwable) {
        }
        return "Class Not Fount!"
    }

    // 如果目录里有该文件，打开日志总开关
    fun enableDebugIfFileExists(context: Context) {
        try {
            if (hasRealizationFile(context)) {
                debugEnabled = true
            }
        } catch (t: Throwable) {
        }
    }

    // 判断目录里是否有指定文件
    private fun hasRealizationFile(context: Context): Boolean {
        return try {
            PrivacyFile(getStorageDir(context) + "/realization123.txt").exists()
        } catch (t: Throwable) {
            false
        }
    }

    // 获取存储地址
    private fun getStorageDir(context: Context): String? {
        return try {
            // On API 29 and up, when the app also targets 29 or more, the app-specific external
            // directory is checked; otherwise the shared external storage root is used.
            if (Build.VERSION.SDK_INT >= 29 && context.applicationInfo.targetSdkVersion >= 29) {
                context.getExternalFilesDir(null)?.absolutePath
            } else {
                PrivacyProxyCall.Proxy.getExternalStorageDirectory().absolutePath
            }
        } catch (t: Throwable) {
            null
        }
    }
}

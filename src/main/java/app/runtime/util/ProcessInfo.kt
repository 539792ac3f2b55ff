/*
 * Finds the current process name and decides whether this is the app's main process. Names read
 * from /proc/<pid>/cmdline are trimmed of leading and trailing characters at or below space, which
 * includes the NUL bytes that end each argument there. readCurrentProcessName caches a non-empty
 * result in a volatile field. isMainProcess tries the running-process list, then the cmdline file,
 * then Application.getProcessName on API 28 and up.
 */
package app.runtime.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.text.TextUtils
import com.yl.lib.privacy_proxy.PrivacyProxyCall
import com.yl.lib.privacy_replace.PrivacyFile
import com.yl.lib.privacy_replace.PrivacyFileReader
import java.io.BufferedReader
import java.io.IOException

object ProcessInfo {
    @Volatile
    private var cachedProcessName: String = ""

    fun readCurrentProcessName(): String {
        // The cache is read without locking, so callers that arrive together before it is filled
        // may each read the file. An empty result leaves the cache empty, so the next call reads
        // again.
        var processName = cachedProcessName
        if (processName.isEmpty()) {
            var bufferedReader: BufferedReader? = null
            try {
                bufferedReader = BufferedReader(PrivacyFileReader(PrivacyFile("/proc/self/cmdline")))
                val readLine = bufferedReader.readLine()
                var i = 0
                var startFound = false
                // If the file is empty, readLine returns null, this line throws, and the catch
                // below yields an empty name.
                var length = readLine.length - 1
                // 去掉首尾的空白和控制字符
                while (i <= length) {
                    // Two pointers are used: i walks forward to the first printable character,
                    // then length walks back from the end. Example: a NUL, then app, then a NUL
                    // ends with i = 1 and length = 3, giving app.
                    val ch = if (!startFound) readLine[i] else readLine[length]
                    val isBlank = ch.toInt() <= 32
                    if (!startFound) {
                        if (!isBlank) {
                            startFound = true
                        } else {
                            i++
                        }
                    } else if (!isBlank) {
                        break
                    } else {
                        length--
                    }
                }
                cachedProcessName = readLine.subSequence(i, length + 1).toString()
                processName = cachedProcessName
            } catch (e: Throwable) {
                e.printStackTrace()
                processName = ""
            }
            // Closing happens after the catch, so it runs whether or not reading failed.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return processName
    }

    fun isMainProcess(context: Context): Boolean {
        var matches: Boolean
        val packageName = context.packageName
        val myPid = Process.myPid()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcesses = PrivacyProxyCall.Proxy.getRunningAppProcesses(activityManager)
        matches = false
        // The first entry whose pid equals ours decides the match, and its process name must equal
        // the package name exactly.
        if (runningAppProcesses != null && runningAppProcesses.isNotEmpty()) {
            for (runningAppProcessInfo in runningAppProcesses) {
                if (runningAppProcessInfo.pid == myPid) {
                    matches = TextUtils.equals(packageName, runningAppProcessInfo.processName)
                    break
                }
            }
        }
        if (!matches) {
            matches = TextUtils.equals(packageName, readProcessName(Process.myPid()))
        }
        // Below API 28 the result of the two earlier checks stands; on 28 and up, a failed match
        // gets one more try with the framework's process name.
        return if (matches || Build.VERSION.SDK_INT < 28) matches else TextUtils.equals(packageName, Application.getProcessName())
    }

    private fun readProcessName(pid: Int): String? {
        var str: String? = null
        var bufferedReader: BufferedReader? = null
        try {
            bufferedReader = BufferedReader(PrivacyFileReader("/proc/$pid/cmdline"))
            str = bufferedReader.readLine()
            if (str != null && !TextUtils.isEmpty(str)) {
                var start = 0
                var startFound = false
                var length = str.length - 1
                // 去掉首尾的空白和控制字符
                while (start <= length) {
                    val ch = if (!startFound) str[start] else str[length]
                    val isBlank = ch.toInt() <= 32
                    if (!startFound) {
                        if (!isBlank) {
                            startFound = true
                        } else {
                            start++
                        }
                    } else if (!isBlank) {
                        break
                    } else {
                        length--
                    }
                }
                str = str.subSequence(start, length + 1).toString()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            return null
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close()
                } catch (e: IOException) {
                }
            }
        }
        return str
    }
}

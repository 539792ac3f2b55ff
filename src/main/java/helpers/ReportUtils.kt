/*
 * Sends one-time alive reports and online reports through AliveTracker. reportOnline turns the
 * shared onlineReportMap, which setOnlineReportKey fills, into a positional list of p1 to p5
 * values, and its vararg form changes the list layout.
 */
package helpers

import android.content.Context
import com.lib.common.util.Logger
import configs.Constants
import selviria.device.model.DeviceModel

object ReportUtils {
    val syhIsDyncSdk by lazy {
        try {
            isDync("5.1.7")
        } catch (e: Exception) {
            false
        }
    }
    val adIsDyncSdk by lazy {
        try {
            isDync("9.3.4.934")
        } catch (e: Exception) {
            false
        }
    }

    private val onlineReportMap = mutableMapOf<String, String>("p4" to "0","p5" to "0")
    /**
     * 版本是否是动态版本，不是返回false
     * @param sdkNameVersion xxxx_3.0.0.2 in xxxx_1.0.7 out
     */
    internal fun isDync(sdkNameVersion: String?): Boolean {
        if (sdkNameVersion == null || sdkNameVersion.isEmpty()) return false
        val versionStr = sdkNameVersion.substring(sdkNameVersion.indexOf('.') + 1)
        return versionStr.length != 3
    }

    fun reportAlive(context: Context) {
        val set = Constants.settings
        if (set.isReported() || set.getDeviceId().isEmpty()) return
        if (DeviceModel.getCreateTime(context).isNullOrEmpty()) return
        // The flag is set before tracking, so later calls never resend.
        set.setReported(true)
        AliveTracker.trackAlive(
            "nu", "nud",
            DeviceModel.getCreateTime(context),
            set.getAliveCount().toString()
        )
    }

    /**
     * p1: 1 非静默唤醒 2 静默唤醒
     * p3: 0 普通版 1 动态版
     */
    private val onlineList = mutableListOf<String>()
    fun reportOnline(vararg params: String) {
        try {
            onlineList.clear()
            onlineReportMap["p1"] =
                if (Constants.settings.isOnline()) "2" else "1"
            onlineReportMap["p3"] = if (syhIsDyncSdk) "1" else "0"
            // Keys missing from the map become empty strings, so the list always holds five
            // entries in p1 to p5 order.
            for (i in 0..4) {
                val value = onlineReportMap["p${i + 1}"]
                if (value != null) onlineList.add(i, value) else onlineList.add(i, "")
            }
            if (params.isEmpty()) {
                Logger.log("OnlineReportTag", "o=${onlineList}")
                AliveTracker.report("o", onlineList)
            } else {
                // With params, the p2 slot is dropped and four blanks are appended, so params are
                // followed by eight values.
                onlineList.removeAt(1)
                onlineList.add("")
                onlineList.add("")
                onlineList.add("")
                onlineList.add("")

                Logger.log("BatteryTag", "a=${params.toList() + onlineList}")
                AliveTracker.report("a", params.toList() + onlineList)
            }
        } catch (e: Exception) {
        }
    }

    fun setOnlineReportKey(key: String, value: String) {
        // Values stay in the map across reports, but reportOnline overwrites p1 and p3 on every
        // call.
        onlineReportMap[key] = value
    }
}

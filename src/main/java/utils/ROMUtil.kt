/*
 * Detects MIUI by reading a system property through reflection on the hidden SystemProperties
 * class.
 */
package utils

import android.annotation.SuppressLint
import android.text.TextUtils

object ROMUtil {
    /**
     * True on Xiaomi's MIUI, which sets the system property ro.miui.ui.version.name.
     */
    fun isMiui(): Boolean = !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))

    @SuppressLint("PrivateApi")
    private fun getSystemProperty(key: String): String? = try {
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java)
            .invoke(null, key) as String?
    } catch (e: Exception) {
        // Any reflection failure yields null, which isMiui treats as not MIUI.
        null
    }
}

package app.sdk.lib.core.util

import android.content.pm.PackageManager
import com.android.sdk.mod.component.KLBaseApplication

/**
 * Configuration values of the app, read from the application's meta-data in the manifest.
 */
object AppConfig {
    fun getString(key: String): String {
        val context = KLBaseApplication.getAppContext()
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // A missing meta-data block or key gives ""; numeric values come back as text, e.g. 123 as
        // "123".
        return info.metaData?.get(key)?.toString() ?: ""
    }
}

/*
 * Reads the version name through LaunchAppInfo, using KLBaseApplication's application context.
 */
package sdk.core.base.lib.utils

import app.runtime.util.LaunchAppInfo
import com.android.sdk.mod.component.KLBaseApplication

object BuildInfo {
    /** The app's version name. */
    fun getVersion(): String = LaunchAppInfo.getVersionName(KLBaseApplication.getAppContext())
}

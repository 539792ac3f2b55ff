package utils

import android.app.ActivityManager
import android.content.Context
import com.lib.common.BaseActivity

/**
 * Facts about the device the app runs on.
 */
object DeviceUtils {
    val device: DeviceUtils
        get() = this

    /** The system counts the device as low on RAM. */
    val isLowEndDevice: Boolean
        get() {
            // Needs the app to be created, since it reaches the system service through
            // BaseActivity.app().
            val manager = BaseActivity.app().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            return manager.isLowRamDevice
        }
}

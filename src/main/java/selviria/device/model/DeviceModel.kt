package selviria.device.model

import android.content.Context
import com.pelvivel.detection.FloatConstants
import selviria.device.DeviceIdentifier

/**
 * The device as the device server registered it: its creation time there, and the device's detect
 * value (1 for a rooted device, 0 otherwise).
 */
object DeviceModel {
    private const val PREFS_NAME = "DEVICE_MODEL_SP"
    private const val CREATE_TIME_KEY = "create_time"

    /** The server's creation time of this device, or null before the device is registered. */
    @JvmStatic
    fun getCreateTime(context: Context): String? =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(CREATE_TIME_KEY, null)

    @JvmStatic
    fun setCreateTime(context: Context, createTime: String) {
        // apply() writes to disk in the background; getCreateTime sees the new value at once from
        // memory.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(CREATE_TIME_KEY, createTime).apply()
    }

    /**
     * FloatConstants one for a rooted device, zero otherwise.
     */
    @JvmStatic
    fun getDetectValue(context: Context): Float =
        if (DeviceIdentifier.isRooted()) FloatConstants.one else FloatConstants.zero
}

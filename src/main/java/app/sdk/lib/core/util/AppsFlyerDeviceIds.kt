package app.sdk.lib.core.util

import android.content.Context

/**
 * Advertising id shown in the attribution logs. It comes from Google Play services' advertising-id
 * client, which this build does not include, so there is none: "".
 */
object AppsFlyerDeviceIds {
    /**
     * The same empty result for every context, so it is never null.
     */
    fun getAdid(context: Context): String = ""
}

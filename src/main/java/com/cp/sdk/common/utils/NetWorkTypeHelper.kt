/*
 * Reports the active network's type as a small code taken from the connectivity service. The code
 * is read again on every access.
 */
package com.cp.sdk.common.utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * Current network type: 0 no network, 1 Wi-Fi, 2 mobile, 3 any other connected network.
 */
class NetWorkTypeHelper private constructor(private val context: Context?) {

    @Suppress("DEPRECATION")
    val networkTypeInt: Int
        get() {
            // A null context or a missing service gives 0, the same as having no network.
            val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return 0
            val info = manager.activeNetworkInfo
            if (info == null || !info.isConnected) return 0
            // Example: a connected Ethernet network falls through to 3.
            return when (info.type) {
                ConnectivityManager.TYPE_WIFI -> 1
                ConnectivityManager.TYPE_MOBILE -> 2
                else -> 3
            }
        }

    companion object {
        /**
         * Each call makes a new helper that holds the application context, not the given one.
         */
        @JvmStatic
        fun getInstance(context: Context?): NetWorkTypeHelper = NetWorkTypeHelper(context?.applicationContext)
    }
}

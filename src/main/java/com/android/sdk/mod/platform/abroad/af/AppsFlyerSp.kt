/*
 * Stores an attribution status string and a string map in a cache table that opens on first use,
 * so the values survive restarts. Until a status is stored, it reads back as "Organic".
 */
package com.android.sdk.mod.platform.abroad.af

import com.android.sdk.mod.component.KLBaseApplication
import com.cp.sdk.common.utils.CacheHelper

object AppsFlyerSp {
    private const val TABLE_NAME = "TABLE_NAME_AF"
    private const val KEY_DATA = "AF_DATA"
    private const val KEY_STATUS = "AF_STATUS"

    /**
     * The table opens only on first use, so the application context must exist by then.
     */
    private val cacheHelper by lazy {
        CacheHelper(KLBaseApplication.context).apply {
            open(getTableName(), 1)
        }
    }

    private fun getTableName(): String {
        return TABLE_NAME
    }

    fun setStatus(status: String) {
        cacheHelper.apply {
            putString(KEY_STATUS, status)
        }
    }

    fun getStatus(): String {
        return cacheHelper.getString(KEY_STATUS, "Organic") ?: "Organic"
    }

    fun setData(data: HashMap<String, String>?) {
        cacheHelper.apply {
            put(KEY_DATA, data)
        }
    }

    /**
     * Returns null when nothing was stored; otherwise the stored object is cast back to a string
     * map.
     */
    fun getData(): HashMap<String, String>? {
        return cacheHelper.get(KEY_DATA) as HashMap<String, String>?
    }
}

/*
 * Java-callable test that a string is null or has no characters.
 */
package com.android.sdk.lib.common.util

object StringUtils {
    @JvmStatic
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()
}

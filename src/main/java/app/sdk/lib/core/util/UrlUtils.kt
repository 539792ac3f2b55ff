/*
 * Form-encodes a value as UTF-8; null encodes as an empty string.
 */
package app.sdk.lib.core.util

import java.net.URLEncoder

object UrlUtils {
    fun encode(value: String?): String = URLEncoder.encode(value ?: "", "UTF-8")
}

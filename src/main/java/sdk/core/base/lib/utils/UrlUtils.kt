package sdk.core.base.lib.utils

/**
 * E.g. " /api/x " gives "api/x"; null gives "".
 */
object UrlUtils {
    /** A path relative to the base URL: no leading "/" (Retrofit would otherwise drop the base path). */
    fun normalize(path: String?): String = (path ?: "").trim().trimStart('/')
}

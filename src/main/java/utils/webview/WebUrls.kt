package utils.webview

import android.net.Uri
import com.lib.common.Kue
import configs.H5Urls
import configs.kuePreferences

/**
 * The address to load for an H5 url: a full url as given, a path is taken under H5Urls.rootUrl.
 */
fun buildLoadUrl(url: String): String =
    if (Uri.parse(url).scheme != null) url else H5Urls.rootUrl + url.removePrefix("/")

/**
 * Remembers the last H5 url opened (a page can read it back through valueGet "last_url").
 */
fun saveLastUrl(url: String) {
    // Only the latest url is kept, because every call overwrites the same key.
    kuePreferences(Kue.instance).edit().putString("last_url", url).apply()
}

// Stand-in for PrivacySentry's privacy-proxy PrivacyProxyResolver (JitPack only): passes the query to the
// plain ContentResolver.
package com.yl.lib.privacy_proxy

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri

class PrivacyProxyResolver {
    object Proxy {
        @JvmStatic
        fun query(
            resolver: ContentResolver, uri: Uri, projection: Array<String>?, selection: String?,
            selectionArgs: Array<String>?, sortOrder: String?
        ): Cursor? = resolver.query(uri, projection, selection, selectionArgs, sortOrder)
    }
}

// Stand-in for the OAID entry points of the Android_CN_OAID library (JitPack only) under the junk names
// the code uses. The plain Android API has no OAID provider (no vendor identifier service is present),
// so "supported" is false and a request ends in the failure callback.
package com.github.gzuliyujiang.oaid

import android.content.Context

object hxsjzliJFsM1 {
    @JvmStatic
    fun hxsjzlAe9nXZw(context: Context): Boolean = false

    @JvmStatic
    fun hxsjzl1RMgK2y(context: Context, callback: hxsjzlumeKcA) {
        callback.hxsjzlW2mkaG9(UnsupportedOperationException("OAID is not supported on this device"))
    }
}

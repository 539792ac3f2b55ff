// Stand-in for DeviceID, the OAID entry points of the Android_CN_OAID library (JitPack only). The plain
// Android API has no OAID provider (no vendor identifier service is present), so "supported" is false and
// a request ends in the failure callback.
package com.github.gzuliyujiang.oaid

import android.content.Context

object DeviceID {
    @JvmStatic
    fun supportedOAID(context: Context): Boolean = false

    @JvmStatic
    fun getOAID(context: Context, getter: IGetter) {
        getter.onOAIDGetError(UnsupportedOperationException("OAID is not supported on this device"))
    }
}

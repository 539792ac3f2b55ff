// Stand-in for the MSA OAID SDK (com.bun.miitmdid, a vendor AAR that no registry serves). A plain Android
// device has no vendor identifier service: the listener hears "not supported" with no supplier, and the
// SDK's "device not supported" code is returned.
package com.bun.miitmdid.core

import android.content.Context
import com.bun.miitmdid.interfaces.IIdentifierListener

object MdidSdkHelper {
    private const val INIT_ERROR_DEVICE_NOSUPPORT = 1008612

    @JvmStatic
    fun InitSdk(context: Context, isGetOAID: Boolean, listener: IIdentifierListener?): Int {
        listener?.OnSupport(false, null)
        return INIT_ERROR_DEVICE_NOSUPPORT
    }
}

// Stand-in for Walle's channel reader (com.meituan.android.walle, JCenter only). A build made here writes no
// channel block into the APK, so no channel is read and the caller's default applies.
package com.meituan.android.walle

import android.content.Context

object WalleChannelReader {
    @JvmStatic
    fun getChannel(context: Context): String? = null
}

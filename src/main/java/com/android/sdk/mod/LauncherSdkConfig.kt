package com.android.sdk.mod

import app.sdk.init.SdkInit

object LauncherSdkConfig {
    /**
     * Returns the object itself, for callers written against an instance.
     */
    val instance get() = this

    /** This launcher shows its own UI: the privacy dialog, the progress view and the permission explanation. */
    fun isNormalUIVer(): Boolean = true

    /** Hands the ad anchor code to the device repository. */
    fun setAnchorCode(code: Int) {
        SdkInit.setAnchorCode(code)
    }
}

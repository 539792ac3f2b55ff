/*
 * Turns on the Facebook SDK's automatic app-event logging and advertiser-ID collection when the
 * module switch is on, with debug mode following InformationCenter.isSimStateReady.
 */
package app.sdk.facebook

import com.android.sdk.mod.infomation.InformationCenter
import com.facebook.FacebookSdk
import app.sdk.lib.core.init.ReaSdkBase
import reporting.FeatureSwitch

object FacebookInit : ReaSdkBase() {
    override val isEnabled: Boolean
        get() {
            return FeatureSwitch.isModuleEnabled
        }

    override val priority: Int
        get() = 106

    override fun initialize() {
        FacebookSdk.setIsDebugEnabled(InformationCenter.isSimStateReady)
        FacebookSdk.setAutoLogAppEventsEnabled(true)
        FacebookSdk.setAdvertiserIDCollectionEnabled(true)

    }

}

package app.sdk.core.internal.privacy

import com.android.sdk.mod.utils.LauncherSP

/**
 * The SDK's view of the privacy agreement: init() takes the stored agreement, reset() drops it until
 * the policy is agreed again.
 */
object PrivacyInit {
    @Volatile
    var isAgreed = false
        private set

    fun init() {
        // A one-time read: later changes to the stored agreement show only after init() is called
        // again.
        isAgreed = LauncherSP.isAgreementUserDialog()
    }

    fun reset() {
        isAgreed = false
    }
}

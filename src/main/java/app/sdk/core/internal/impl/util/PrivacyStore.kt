package app.sdk.core.internal.impl.util

import com.android.sdk.mod.utils.LauncherSP

/**
 * Stores the privacy agreement, so later starts skip the dialog and start the SDK.
 */
object PrivacyStore {
    fun flush() {
        // The same call PrivacyDialogHelper.agree makes to store the agreement.
        LauncherSP.setAgreementUserDialogShowed()
    }
}

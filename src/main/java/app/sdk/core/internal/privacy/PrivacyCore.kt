package app.sdk.core.internal.privacy

import android.app.Activity
import com.android.sdk.mod.impl.PrivacyPolicyImpl

/**
 * The privacy dialog of the start flow: prepare() readies it, show() shows it on the activity of the
 * bound agreement view, reset() and clear() close it (clear() also forgets the bound view).
 */
object PrivacyCore {
    private var policy: PrivacyPolicyImpl? = null

    fun prepare() {
        // Reused across calls; reset() drops it, so the next prepare() builds a new one.
        if (policy == null) policy = PrivacyPolicyImpl()
    }

    fun show() {
        // Without a bound view whose context is an Activity, nothing is shown.
        val activity = PrivacyPolicyImpl.anchorView?.context as? Activity ?: return
        // Does nothing unless prepare() has run since the last reset().
        policy?.showPolicyDialog(activity)
    }

    fun reset() {
        policy?.dismissPolicyDialog()
        policy = null
    }

    fun clear() {
        reset()
        PrivacyPolicyImpl.anchorView = null
    }
}

package com.android.sdk.mod

import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import com.android.sdk.mod.events.EventCenter
import com.android.sdk.mod.impl.PolicyListener
import com.android.sdk.mod.impl.PrivacyPolicyImpl
import com.android.sdk.mod.utils.LauncherSP

/**
 * The launcher's privacy dialog: the app gives the content view and the link listener; the dialog
 * shows while the agreement is not stored yet.
 */
object PrivacyDialogHelper {

    /**
     * Look of the two buttons of the decline-confirmation dialog (PolicyUnAgreeDialogLayout); null
     * or 0 keeps the default: background resource, text, text size in px and text colour.
     */
    interface Listener {
        /**
         * Number, so a caller can pass an Int resource id or a Float size.
         */
        fun agreeBackground(): Number? = null
        fun agreeText(): String? = null
        fun agreeTextSize(): Number? = null
        fun agreeTextColor(): Number? = null
        fun disagreeBackground(): Number? = null
        fun disagreeText(): String? = null
        fun disagreeTextSize(): Number? = null
        fun disagreeTextColor(): Number? = null
    }

    /** When true the back key leaves the dialogs as they are. */
    internal var backBlocked = false
        private set

    /**
     * At most one dialog from this helper at a time; show() closes the previous one first.
     */
    private var policy: PrivacyPolicyImpl? = null

    fun setListener(listener: PolicyListener) {
        PrivacyPolicyImpl.setPolicyListener(listener)
    }

    fun setBlockBack(block: Boolean) {
        backBlocked = block
    }

    /** Shows [contentView] in the privacy dialog over its activity, unless the agreement is stored. */
    fun show(contentView: View) {
        // Bound before the agreement check, so the view is known even when no dialog shows.
        PrivacyPolicyImpl.bindAnchorView(contentView)
        if (PrivacyPolicyImpl.isLauncherAgreed()) return
        // A view with no Activity in its context chain shows nothing.
        val activity = activityOf(contentView) ?: return
        policy?.dismissPolicyDialog()
        policy = PrivacyPolicyImpl().also { it.showPolicyDialog(activity) }
    }

    /** The user agreed (privacy or decline-confirmation dialog): store it, close the dialog, announce it. */
    internal fun agree() {
        // Stored first: EventCenter.notify then calls initPrivacyPolicy, which starts the SDK only
        // when the stored agreement reads true.
        LauncherSP.setAgreementUserDialogShowed()
        policy?.dismissPolicyDialog()
        policy = null
        PrivacyPolicyImpl.callback?.onAgree()
        PrivacyPolicyImpl.callback?.onAgreeChanged(true)
        EventCenter.instance.notify(true)
    }

    /** The user refused for good: the dialog closes and so does the app. */
    internal fun refuse(activity: Activity) {
        policy?.dismissPolicyDialog()
        policy = null
        // Finishes every activity of this task, not only the launcher.
        activity.finishAffinity()
    }

    private fun activityOf(view: View): Activity? {
        var context = view.context
        // Unwraps ContextWrapper layers, such as a ContextThemeWrapper around the activity.
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }
}

/*
 * Shows a privacy dialog anchored to a view held in companion state, plus a confirmation dialog
 * when the user's back press is not accepted. Callers set anchorView, agreed and callback through
 * the companion before calling showPolicyDialog. Without a bound anchor no dialog appears, though
 * the show report is still sent. The back-click handler uses the agreed flag and the listener's
 * answer either to close the dialog and notify, or to open the confirmation dialog.
 */
package com.android.sdk.mod.impl

import android.app.Activity
import android.view.View
import com.android.sdk.mod.PrivacyDialogHelper
import com.android.sdk.mod.events.EventCenter
import com.android.sdk.mod.ui.PolicyDialog
import com.android.sdk.mod.ui.PolicyUnAgreeDialog
import com.android.sdk.mod.utils.LauncherSP
import reporting.ReportSender

class PrivacyPolicyImpl {
    private var policyDialog: PolicyDialog? = null
    private var unAgreeDialog: PolicyUnAgreeDialog? = null
    /**
     * Clearing the reference lets the next showPolicyDialog build a fresh dialog.
     */
    fun dismissPolicyDialog() {
        policyDialog?.dismiss()
        policyDialog = null
    }

    private fun showUnAgreeDialog(activity: Activity) {
        // The dialog is built once and then reused, so it keeps the agreed value from when it was
        // first created.
        if (unAgreeDialog == null) {
            val dialog = PolicyUnAgreeDialog(activity, agreed)
            unAgreeDialog = dialog
            dialog.setCanceledOnTouchOutside(false)
            unAgreeDialog?.setOnBackClick { dismissPolicyDialog() }
        }
        unAgreeDialog?.show()
    }

    fun showPolicyDialog(activity: Activity) {
        // Both a null dialog and a hidden one pass this check, so repeated calls while the dialog
        // is visible do nothing.
        if (policyDialog?.isShowing != true) {
            val type = TYPE_DEFAULT
            val anchor = anchorView
            if (anchor != null) {
                val dialog = PolicyDialog(activity, anchor, type, agreed)
                policyDialog = dialog
                if (type == TYPE_CANCELABLE) {
                    dialog.setCanceledOnTouchOutside(true)
                } else {
                    dialog.setCanceledOnTouchOutside(false)
                }
                policyDialog?.setOnBackClick {
                    // For example, agreed true with isBackBlocked returning false, or no listener,
                    // gives agree false and opens the confirmation dialog. Agreed false always
                    // closes the dialog with agree true.
                    val agree = if (agreed) {
                        callback?.isBackBlocked() ?: false
                    } else {
                        true
                    }
                    if (!agree) {
                        showUnAgreeDialog(activity)
                    } else {
                        policyDialog?.dismiss()
                        callback?.onAgreeChanged(agree)
                        EventCenter.instance.notify(agree)
                    }
                }
                policyDialog?.show()
            }
            ReportSender.instance.policyShow()
        }
    }

    companion object {
        val TYPE_DEFAULT = 0
        val TYPE_CANCELABLE = 1
        var anchorView: View? = null
        var agreed = true
        var callback: PolicyListener? = null
        var unAgreeCallback: PrivacyDialogHelper.Listener? = null
        fun isLauncherAgreed(): Boolean {
            return LauncherSP.isAgreementUserDialog()
        }

        fun bindAnchorView(view: View) {
            anchorView = view
        }

        /**
         * This delegates to handleAnchorView, which leaves anchorView unchanged; only
         * bindAnchorView sets it.
         */
        fun updateAnchorView(view: View) {
            handleAnchorView(view)
        }

        fun getListener(): PolicyListener? = callback

        fun setPolicyListener(listener: PolicyListener) {
            callback = listener
        }

        fun setUnAgreeListener(listener: PrivacyDialogHelper.Listener?) {
            unAgreeCallback = listener
        }

        fun updateAgreed(agree: Boolean) {
            agreed = agree
        }

        fun handleAnchorView(anchor: View?) {
            // 当前不做任何处理
        }
    }
}

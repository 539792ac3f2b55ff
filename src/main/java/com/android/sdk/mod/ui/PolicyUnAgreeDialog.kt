package com.android.sdk.mod.ui

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import com.android.sdk.mod.PrivacyDialogHelper

/**
 * Asked after a refusal (PolicyUnAgreeDialogLayout): "同意" agrees after all, "不同意，退出App"
 * closes the app, the close icon goes back to the privacy dialog. Back, unless blocked, goes to
 * the handler set with setOnBackClick.
 */
class PolicyUnAgreeDialog(private val activity: Activity, agreed: Boolean) : Dialog(activity) {

    /**
     * Until setOnBackClick is called, back does nothing.
     */
    private var onBackClick: () -> Unit = {}

    fun setOnBackClick(onBackClick: () -> Unit) {
        this.onBackClick = onBackClick
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = PolicyUnAgreeDialogLayout(context)
        content.getAgreeBtn()?.setOnClickListener {
            // The dialog is dismissed before agree() or refuse() runs.
            dismiss()
            PrivacyDialogHelper.agree()
        }
        content.getDisAgreeBtn()?.setOnClickListener {
            dismiss()
            PrivacyDialogHelper.refuse(activity)
        }
        content.getCloseLayoutView()?.setOnClickListener { dismiss() }
        setContentView(content)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The width is 5/6 of the screen width, e.g. 1080 px gives 900 px; the height follows the
        // content.
        window?.setLayout(context.resources.displayMetrics.widthPixels * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // super is never called, so back never closes the dialog by itself. While backBlocked is
        // set, back does nothing at all.
        if (!PrivacyDialogHelper.backBlocked) {
            onBackClick()
        }
    }
}

/*
 * Builds the privacy dialog in code around a view the app supplies. onCreate detaches that view,
 * wires its agreement links and stacks it above the two buttons in a rounded panel. Agree hands
 * off to PrivacyDialogHelper.agree, while disagree and an unblocked back press share the single
 * handler stored in onBackClick.
 */
package com.android.sdk.mod.ui

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.android.sdk.mod.PrivacyDialogHelper
import com.android.sdk.mod.impl.PrivacyPolicyImpl
import com.android.sdk.mod.ui.view.DiscolorationTextView
import utils.ResUtils

/**
 * The privacy dialog: the app's content view (with its two agreement links), "同意" and "不同意".
 * Agree stores the agreement and lets the launcher go on; disagree, and back unless it is blocked,
 * go to the handler set with setOnBackClick.
 */
class PolicyDialog(
    activity: Activity,
    private val contentView: View,
    type: Int,
    agreed: Boolean
) : Dialog(activity) {

    /**
     * A no-op until setOnBackClick is called, so disagree and back do nothing before then.
     */
    private var onBackClick: () -> Unit = {}

    fun setOnBackClick(onBackClick: () -> Unit) {
        this.onBackClick = onBackClick
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dp = { value: Int ->
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), context.resources.displayMetrics).toInt()
        }
        (contentView.parent as? ViewGroup)?.removeView(contentView)
        // Walks the whole view tree, so link texts nested at any depth get their callbacks.
        linkTexts(contentView)

        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(ResUtils.getDrawableRes(context, "k_bg_round"))
            setPadding(dp(20), dp(20), dp(20), dp(12))
        }
        // contentView was detached from any old parent above, because addView throws for a view
        // that already has one.
        root.addView(contentView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.addView(TextView(context).apply {
            text = "同意"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setBackgroundResource(ResUtils.getDrawableRes(context, "k_bg_btn_agree"))
            setPadding(0, dp(10), 0, dp(10))
            setOnClickListener {
                // The dialog closes before agree() stores the agreement and notifies the
                // observers.
                dismiss()
                PrivacyDialogHelper.agree()
            }
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = dp(16)
        })
        root.addView(TextView(context).apply {
            text = "不同意"
            gravity = Gravity.CENTER
            setTextColor(-6579301) //0xFF9B9B9B
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setPadding(0, dp(10), 0, dp(4))
            setOnClickListener { onBackClick() }
        })
        setContentView(root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Five sixths of the screen width, e.g. 1080 px gives 900 px; the height follows the
        // content.
        window?.setLayout(context.resources.displayMetrics.widthPixels * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // super is never called, so back alone never cancels the dialog; when back is blocked the
        // press is simply swallowed.
        if (!PrivacyDialogHelper.backBlocked) {
            onBackClick()
        }
    }

    /** The agreement links of the content open their pages through the app's PolicyListener. */
    private fun linkTexts(view: View) {
        if (view is DiscolorationTextView) {
            // The callback is read at click time, so a listener set after the dialog opened is
            // still used; without one a click does nothing.
            view.userClickCallback = { PrivacyPolicyImpl.callback?.onClickUserAgreement() }
            view.privateClickCallback = { PrivacyPolicyImpl.callback?.onClickPrivacyAgreement() }
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) linkTexts(view.getChildAt(i))
        }
    }
}

/*
 * Asks for the permissions that are still missing and runs one callback afterwards. request stores
 * the callback and the explanation panel in shared fields, shows the panel, then asks the system.
 * The activity forwards the result, which closes the panel and runs the stored callback whether
 * the permissions were granted or denied.
 */
package com.android.sdk.mod

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import utils.ResUtils

/**
 * Asks for permissions the way the launcher does: while the system asks, a panel at the top of the
 * screen explains each permission (its title and text); whatever the answer, the callback runs.
 * The answer comes back through KLBaseActivity.onRequestPermissionsResult.
 */
object LauncherPermission {
    /**
     * Results with any other request code are ignored.
     */
    const val REQUEST_CODE = 0x4C50

    private var pending: (() -> Unit)? = null
    private var explanation: Dialog? = null

    fun request(activity: Activity, permissions: List<PermissionEntity>, callback: () -> Unit) {
        // If every permission is already granted, nothing is shown and the callback runs before
        // request returns.
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it.permission) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback()
            return
        }
        pending = callback
        explanation = explain(activity, missing).apply { show() }
        ActivityCompat.requestPermissions(activity, missing.map { it.permission }.toTypedArray(), REQUEST_CODE)
    }

    fun onRequestPermissionsResult(requestCode: Int) {
        if (requestCode != REQUEST_CODE) return
        explanation?.dismiss()
        explanation = null
        // The field is cleared before the callback runs, so a callback that starts another request
        // keeps that request's callback.
        val callback = pending
        pending = null
        callback?.invoke()
    }

    private fun explain(activity: Activity, permissions: List<PermissionEntity>): Dialog {
        // Converts dp to whole pixels, e.g. 16 dp at density 2.0 gives 32 px.
        val dp = { value: Int ->
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), activity.resources.displayMetrics).toInt()
        }
        val panel = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(ResUtils.getDrawableRes(activity, "k_bg_round"))
            setPadding(dp(16), dp(12), dp(16), dp(12))
        }
        // Each missing permission adds two rows: a bold title, then its description with 4 dp
        // above and 8 dp below.
        for (entity in permissions) {
            panel.addView(TextView(activity).apply {
                text = entity.title
                setTextColor(Color.parseColor("#222222"))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setTypeface(typeface, Typeface.BOLD)
            })
            panel.addView(TextView(activity).apply {
                text = entity.desc
                setTextColor(Color.parseColor("#666666"))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                setPadding(0, dp(4), 0, dp(8))
            })
        }
        return Dialog(activity).apply {
            setContentView(panel)
            // Back and outside taps cannot close the panel; only the permission result dismisses
            // it.
            setCancelable(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setGravity(Gravity.TOP)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}

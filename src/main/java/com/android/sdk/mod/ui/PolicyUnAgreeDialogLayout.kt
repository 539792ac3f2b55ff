/*
 * Builds the dialog panel shown after the user declines the privacy policy, as a vertical
 * LinearLayout holding a close icon row, a content block, a divider and a stack of agree and
 * disagree buttons. The init block sizes every dimension with SizeHelper and then calls
 * setupViews, which builds and adds the children in that order. The builder methods store the
 * close layout and both buttons in fields, and the getters return them so the caller can attach
 * click handlers. PrivacyPolicyImpl.unAgreeCallback can override button styling, and link clicks
 * in the content text update LauncherSP flags and reporting.
 */
package com.android.sdk.mod.ui

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.android.sdk.mod.R
import com.android.sdk.mod.impl.PrivacyPolicyImpl
import com.android.sdk.mod.ui.view.DiscolorationTextView
import com.android.sdk.mod.utils.LauncherSP
import com.cp.sdk.common.gui.SizeHelper

import app.startup.ActivityTracker
import reporting.ReportSender
import utils.ResUtils

class PolicyUnAgreeDialogLayout(context: Context) : LinearLayout(context) {

    /**
     * Stays null until setupViews runs; because init calls setupViews, the four view fields are
     * set once the constructor returns.
     */
    @JvmField
    var disAgreeBtn: TextView? = null
    @JvmField
    var closeLayout: LinearLayout? = null
    @JvmField
    var agreeBtn: TextView? = null
    @JvmField
    var contentView: DiscolorationTextView? = null

    /**
     * The dimension fields are assigned in init before setupViews, which reads them, so they hold
     * final values by the time any view is built.
     */
    @JvmField
    var dividerHeight: Int
    @JvmField
    var disAgreeBottomPadding: Int
    @JvmField
    var dividerBottomMargin: Int
    @JvmField
    var verticalMargin: Int
    @JvmField
    var closeIconSize: Int
    @JvmField
    var agreeTextSize: Int
    @JvmField
    var sideMargin: Int
    @JvmField
    var disAgreeTextSize: Int
    @JvmField
    var buttonsHorizontalMargin: Int
    @JvmField
    var buttonPadding: Int

    /**
     * Returns the same object as the public agreeBtn field, typed as View.
     */
    fun getAgreeBtn(): View? {
        return agreeBtn
    }

    fun getCloseLayoutView(): LinearLayout? {
        return closeLayout
    }

    fun getDisAgreeBtn(): View? {
        return disAgreeBtn
    }

    fun createCloseLayout(): View {
        closeLayout = LinearLayout(context)
        closeLayout?.orientation = LinearLayout.VERTICAL// 关闭按钮布局

        val closeIcon = ImageView(context)
        // Width and height are then replaced with closeIconSize, making the icon a square of that
        // size.
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        params.width = closeIconSize
        params.height = closeIconSize
        closeIcon.scaleType = ImageView.ScaleType.FIT_XY
        closeIcon.setImageResource(R.drawable.k_ic_close)
        // Right gravity puts the icon at the right edge of the full-width row.
        closeLayout?.gravity = Gravity.RIGHT
        closeLayout?.addView(closeIcon, params)
        // The property is non-null here because it was assigned at the top of this method.
        return closeLayout!!

    }

    fun createButtonsLayout(): View {
        val layout = LinearLayout(context)
        val l = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layout.orientation = LinearLayout.VERTICAL

        // 同意按钮
        agreeBtn = TextView(context).apply { gravity = Gravity.CENTER }
        agreeBtn?.setBackgroundResource(ResUtils.getDrawableRes(this.context,"k_bg_btn_agree"))
        // 设置背景
        PrivacyPolicyImpl.unAgreeCallback?.agreeBackground()?.toInt()?.takeIf { it > 0 }?.let {
            agreeBtn?.setBackgroundResource(it)
        }
        // 设置文本
        agreeBtn?.text = PrivacyPolicyImpl.unAgreeCallback?.agreeText() ?: "同意"
        // 设置文本大小
        agreeBtn?.setTextSize(TypedValue.COMPLEX_UNIT_PX, agreeTextSize.toFloat())
        // The callback size is treated as pixels, like the default; a value of 0 or less leaves
        // agreeTextSize in place.
        PrivacyPolicyImpl.unAgreeCallback?.agreeTextSize()?.toFloat()?.takeIf { it > 0 }?.let {
            agreeBtn?.setTextSize(TypedValue.COMPLEX_UNIT_PX, it)
        }
        // 设置文本颜色
        agreeBtn?.setTextColor(Color.WHITE)
        // If the callback returns 0, the button keeps the white text set just above.
        PrivacyPolicyImpl.unAgreeCallback?.agreeTextColor()?.toInt()?.let { newcolor ->
            if (newcolor != 0) { // 默认值不变时跳过
                agreeBtn?.setTextColor(newcolor)
            }
        }
        // 其他样式设置
        agreeBtn?.setPadding(0, verticalMargin, 0, verticalMargin)
        layout.addView(agreeBtn, l)

        // Unlike the agree button, this button has no default background and only gets one from
        // the callback.
        disAgreeBtn = TextView(context).apply {
            this.gravity = Gravity.CENTER
        }
        PrivacyPolicyImpl.unAgreeCallback?.disagreeBackground()?.toInt()?.takeIf { it > 0 }?.let {
            disAgreeBtn?.setBackgroundResource(it)
        }
        // 设置文本
        disAgreeBtn?.text = PrivacyPolicyImpl.unAgreeCallback?.disagreeText() ?: "不同意，退出App"
        // 设置文本大小
        disAgreeBtn?.setTextSize(TypedValue.COMPLEX_UNIT_PX, disAgreeTextSize.toFloat())
        PrivacyPolicyImpl.unAgreeCallback?.disagreeTextSize()?.toFloat()?.takeIf { it > 0 }?.let {
            disAgreeBtn?.setTextSize(TypedValue.COMPLEX_UNIT_PX, it)
        }
        // 设置文本颜色
        disAgreeBtn?.setTextColor(-6579301) //0xFF9B9B9B
        PrivacyPolicyImpl.unAgreeCallback?.disagreeTextColor()?.toInt()?.let { newcolor ->
            if (newcolor != 0) { // 默认值不变时跳过
                disAgreeBtn?.setTextColor(newcolor)
            }
        }
        //设置按钮退出按钮padding
        disAgreeBtn?.setPadding(0, buttonPadding, 0, disAgreeBottomPadding)
        layout.addView(disAgreeBtn, l)
        return layout
    }

    fun initBodyView(): View {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL

        // Inflated with a null parent, so only the view tree is used and the XML root's layout
        // params are not applied.
        val contentLayout = LayoutInflater.from(context)
            .inflate(ResUtils.getLayoutRes(this.context,"dialog_user_un_agreement_new"), null)
        // Only coreLayout from the inflated tree is placed in this dialog. The ids are resolved by
        // name at runtime through ResUtils.
        val coreLayout = contentLayout.findViewById<ConstraintLayout>(ResUtils.getIdRes(this.context,"core_layout"))
        val textView = contentLayout.findViewById<DiscolorationTextView>(ResUtils.getIdRes(this.context,"tv_content"))

        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, verticalMargin, 0, verticalMargin)

        // A user agreement link click stores the cold launch time, sets the UA flag and records
        // the click. The report is sent only if the privacy link was already clicked. For example,
        // clicking UA first sends nothing, and a later privacy click sends it.
        textView.userClickCallback = {
            ActivityTracker.setColdLaunchTime(System.currentTimeMillis())
            LauncherSP.setUaClickStatus(true)
            ReportSender.setUserAgreementClick(1)
            if (LauncherSP.getPaClickStatus()) {
                ReportSender.sendReport()
            }
            PrivacyPolicyImpl.callback?.onClickUserAgreement()
        }
        // This mirrors the user agreement handler with the warm launch time and the PA flag, so
        // whichever of the two links is clicked second triggers sendReport.
        textView.privateClickCallback = {
            ActivityTracker.setWarmLaunchTime(System.currentTimeMillis())
            LauncherSP.setPaClickStatus(true)
            ReportSender.setPrivacyPolicyClick(1)
            if (LauncherSP.getUaClickStatus()) {
                ReportSender.sendReport()
            }
            PrivacyPolicyImpl.callback?.onClickPrivacyAgreement()
        }

        layout.addView(coreLayout, layoutParams)
        return layout
    }

    /**
     * 初始化视图
     */
    fun setupViews() {
        // Children are appended, so a second call would add a second full set and point the button
        // fields at the new views.
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setBackgroundResource(ResUtils.getDrawableRes(this.context,"k_bg_round"))
        setPadding(0, sideMargin, 0, 0)

        // 2. 添加关闭按钮布局
        val closeContainer = createCloseLayout()
        val closeLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        closeLayoutParams.setMargins(0, 0, sideMargin, verticalMargin) // 右侧和底部留出间距
        addView(closeContainer, closeLayoutParams)

        // 3. 添加内容布局
        val buttonsParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // These parameters are built here but used only at the end, when the button stack is
        // added.
        buttonsParams.setMargins(buttonsHorizontalMargin, verticalMargin, buttonsHorizontalMargin, buttonPadding)
        val bodyParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        bodyParams.setMargins(
            sideMargin,
            0,
            sideMargin,
            0
        )
        buttonsParams.gravity = Gravity.CENTER
        val contentLayout = initBodyView()
        addView(contentLayout, bodyParams)

        // 4. 添加分割线
        val dividerView: View = View(context)
        // The divider is dividerHeight tall and has a left margin of sideMargin but no right
        // margin.
        val dividerParams = LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight)
        dividerParams.setMargins(
            sideMargin,
            0,
            0,
            dividerBottomMargin
        )
        addView(dividerView, dividerParams)


        // 6. 添加按钮布局
        val buttonsLayout = createButtonsLayout()
        addView(buttonsLayout, buttonsParams)
    }

    init {
        // prepare is called before any fromPxWidth conversion.
        SizeHelper.prepare(context)
        dividerHeight = SizeHelper.fromPxWidth(1)
        SizeHelper.fromPxWidth(3)
        disAgreeBottomPadding = SizeHelper.fromPxWidth(5)
        SizeHelper.fromPxWidth(7)
        dividerBottomMargin = SizeHelper.fromPxWidth(8)
        verticalMargin = SizeHelper.fromPxWidth(10)
        closeIconSize = SizeHelper.fromPxWidth(12)
        agreeTextSize = SizeHelper.fromPxWidth(14)
        sideMargin = SizeHelper.fromPxWidth(15)
        SizeHelper.fromPxWidth(16)
        disAgreeTextSize = SizeHelper.fromPxWidth(17)
        buttonsHorizontalMargin = SizeHelper.fromPxWidth(18)
        buttonPadding = SizeHelper.fromPxWidth(20)
        SizeHelper.fromPxWidth(22)
        SizeHelper.fromPxWidth(32)
        SizeHelper.fromPxWidth(50)
        // Runs last because setupViews and the builders read every dimension field assigned above.
        setupViews()
    }

}

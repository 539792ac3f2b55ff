/*
 * Callback hooks for the privacy dialog. Only the two agreement-link clicks must be implemented;
 * every other hook does nothing or returns false by default.
 */
package com.android.sdk.mod.impl

abstract class PolicyListener {
    open fun onShow() {}

    /**
     * 隐私弹窗回调时（agreed 为 true）询问：返回 true 关闭弹窗，返回 false 弹出不同意确认框
     */
    open fun isBackBlocked():Boolean=false

    open fun onDismiss() {}

    open fun onCancel() {}

    abstract fun onClickUserAgreement()

    abstract fun onClickPrivacyAgreement()

    open fun onAgree(){}

    /**
     * 隐私弹窗关闭时回调结果
     */
    open fun onAgreeChanged(agreed: Boolean) {}
}

/*
 * Declares a listener interface for progress, dialog, policy and channel events. Every method has
 * an empty default body, so implementers override only the callbacks they need.
 */
package com.android.sdk.mod.events

interface ProgressListener {
    fun onStart() {}
    fun onComplete() {}
    fun onDismiss() {}
    fun onError() {}
    fun setTitle(text: String) {}
    fun setTextSize(size: Float) {}
    fun setCancelable(cancelable: Boolean) {}
    fun showMessage(title: String, text: String) {}
    fun setFullScreen(fullScreen: Boolean) {}
    fun onAgreementPolicy() {}
    fun onShowPolicyUI(value: String) {}
    fun onAgreePolicy(status: Boolean) {}
    fun onUpdateTextSize(size: Float) {}
    fun onUpdateChannel(channelKey: String, channelValue: String) {}
    fun onLoadError() {}
}

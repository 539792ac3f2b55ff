/*
 * Callback that discards the Boolean result it receives.
 */
package com.brivotra.module.mine.helper

import android.webkit.ValueCallback

internal object NoopBooleanCallback : ValueCallback<Boolean> {
    override fun onReceiveValue(value: Boolean?) {}
}

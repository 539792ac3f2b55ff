package com.lib.common.livedata

import androidx.lifecycle.MutableLiveData

/**
 * Set when a hot start has handed its pending intent on.
 */
object HotStartFlag : MutableLiveData<Boolean>() {
    /**
     * Uses postValue, so any thread may call it. Observers get it on the main thread, and quick
     * repeats may merge into the last value.
     */
    fun post(value: Boolean) = postValue(value)
}

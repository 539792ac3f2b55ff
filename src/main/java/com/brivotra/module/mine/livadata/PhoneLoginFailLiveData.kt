package com.brivotra.module.mine.livadata

import androidx.lifecycle.MutableLiveData

/**
 * Posts true when a phone login ends without a usable account (the account was deleted).
 */
class PhoneLoginFailLiveData : MutableLiveData<Boolean>() {
    companion object {
        /**
         * One shared instance, made on first use, so every observer sees the same value.
         */
        val instance: PhoneLoginFailLiveData by lazy { PhoneLoginFailLiveData() }
    }
}

package com.google.wifi.viewmodule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.wifi.data.NavTabEntity
import com.google.wifi.repository.MainRepository
import livedata.TokenLiveData

/**
 * State of the main screen: the token refresh result and the navigation tabs.
 */
class MainViewModel : ViewModel() {

    /** The token refresh result, posted by TokenLiveData. */
    val token: LiveData<Boolean>
        get() = TokenLiveData

    /**
     * null means no tabs were loaded.
     */
    val navTabs = MutableLiveData<List<NavTabEntity>?>()

    fun loadNavTabs() {
        // setValue must run on the main thread; LiveData throws otherwise.
        navTabs.value = MainRepository.getNavTabs()
    }
}

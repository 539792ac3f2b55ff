package livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/** Whether the session is a real (member) account; set from any thread on login and logout. */
object LiveDataHolder : MutableLiveData<Boolean>() {
    val instance get() = this

    fun setLoggedIn(loggedIn: Boolean) = postValue(loggedIn)
    /**
     * Writes the same value as setLoggedIn; postValue lets any thread call it.
     */
    fun setVip(vip: Boolean) = postValue(vip)
    fun observeRefresh(owner: LifecycleOwner, observer: Observer<Boolean>) = observe(owner, observer)
}

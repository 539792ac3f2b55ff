package livedata

import androidx.lifecycle.MutableLiveData

/** State of a login in progress: 0 loading, 1 done, 2 failed. */
object LoginLiveData : MutableLiveData<Int>() {
    val instance get() = this
    /**
     * Another name for this same object.
     */
    val loadingState get() = this
}

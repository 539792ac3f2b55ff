package livedata

import androidx.lifecycle.MutableLiveData

/** Set (to 0) whenever the stored user changed, so pages re-read it. */
object UserLiveData : MutableLiveData<Int>() {
    /**
     * Returns this object; observers learn only that the user changed.
     */
    val instance get() = this
}

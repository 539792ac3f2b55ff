package livedata

import androidx.lifecycle.MutableLiveData
import data.UserInfoEntity

/** Result of binding WeChat to the account (common/bind/wx), errorCode 0 on success. */
object WxBindStateLiveData : MutableLiveData<UserInfoEntity>() {
    val instance get() = this
    /**
     * bindState and instance are both this object.
     */
    val bindState get() = this
}

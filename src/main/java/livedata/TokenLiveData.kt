package livedata

import androidx.lifecycle.MutableLiveData
import com.lib.common.Kue
import configs.ApiEndpoints
import configs.kueRequest
import configs.responseCode

/**
 * Result of the last token refresh (common/refresh): true when the server issued a new token,
 * which TokenInterceptor stores from the response headers.
 */
object TokenLiveData : MutableLiveData<Boolean>() {
    val instance get() = this

    fun refresh() {
        kueRequest(Kue.context).request {
            url = ApiEndpoints.refreshUrl
            // Only response code 0 posts true; any other code, or a failed request, posts false.
            onSuccess { postValue(responseCode(it) == 0) }
            onError { postValue(false) }
        }
    }

    fun fetch() = refresh()
}

/*
 * Chooses how to obtain a user token from the settings token, its expiry flag and the token held
 * by AppTokenStore. With no token in either place, it signs in as a tourist through the routed
 * IMineService and reports the outcome through callbacks. A separate check combines network type
 * and token state.
 */
package utils

import android.content.Context
import android.os.AsyncTask
import com.cp.sdk.common.utils.NetWorkTypeHelper
import com.lib.common.BaseApplication
import com.lib.common.router.RouteNavigator
import com.lib.common.util.ToastUtils
import configs.AppTokenStore
import configs.Constants
import livedata.TokenLiveData
import service.IMineService

object RefreshUserUtils {

    fun getUserTokenInfo(
        context: Context,
        failCallback: () -> Unit = {},
        successCallBack: () -> Unit = {}
    ) {
        val fdk = Constants.settings
        if (fdk.token.isEmpty()) {
            // A stored token without a settings token only refreshes TokenLiveData, and neither
            // callback is invoked on that path.
            if (AppTokenStore.instance.getToken(BaseApplication.context).isEmpty()) {
                // The tourist login runs on the AsyncTask thread pool, so both callbacks and the
                // failure toast fire on a pool thread, not the caller's thread.
                AsyncTask.THREAD_POOL_EXECUTOR.execute {
                    val isLogin = RouteNavigator.instance.getService<IMineService>("/mine/service").loginAsTourist()
                    if (isLogin) {
                        successCallBack()
                    } else {
                        failCallback()
                        ToastUtils.instance.toast("亲，网络连接好像有异常，请检查！")
                    }
                }

            } else TokenLiveData.instance.refresh()
        } else if (fdk.token.isNotEmpty() && !fdk.isTokenExpired) {
            // A present, unexpired token only refreshes TokenLiveData; only an expired token
            // reaches successCallBack directly.
            TokenLiveData.instance.refresh()
        } else successCallBack()
    }

    fun isTokenError(context: Context): Boolean {
        val fdk = Constants.settings
        val networkTypeResult = NetWorkTypeHelper.getInstance(context).networkTypeInt
        // Returns true for network type 0, for an empty token, or for an unexpired token; only an
        // expired token with a nonzero network type gives false.
        if (networkTypeResult == 0 || fdk.token.isEmpty() || (fdk.token.isNotEmpty() && !fdk.isTokenExpired)) {
            return true
        }
        return false
    }
}

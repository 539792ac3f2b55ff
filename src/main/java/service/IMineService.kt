package service

import com.lib.common.router.KueRouterService
import data.UserInfoEntity

/**
 * Routed service contract for user session state and WeChat sign-in requests.
 */
interface IMineService : KueRouterService {
    fun sendWxLoginRequest()
    fun setUserInfo(user: UserInfoEntity)
    fun loginAsTourist(): Boolean
    fun sendWxBindRequest(type: String)
}

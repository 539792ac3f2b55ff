package service

import com.lib.common.router.KueRouterService
import data.UserInfoEntity

/**
 * Routed service contract for user session state and page navigation.
 */
interface IMineService : KueRouterService {
    fun clearUserInfo()
    fun setUserInfo(user: UserInfoEntity)
    fun isLoggedIn(): Boolean
    fun openPage(type: String)
}

package configs

import android.content.Context
import selviria.device.TokenStore

/**
 * The session token as the server sends it in the Authorization header ("Bearer <token>"), with
 * its expiry time; kept in selviria.device.TokenStore.
 */
object AppTokenStore {
    val instance get() = this

    /**
     * The context arguments are not used; every call goes straight to TokenStore.
     */
    fun getToken(context: Context?): String = TokenStore.getToken()

    fun saveToken(token: String, context: Context?) = TokenStore.setToken(token)

    fun saveTokenExpTime(time: Long, context: Context?) = TokenStore.setExpireTime(time)
}

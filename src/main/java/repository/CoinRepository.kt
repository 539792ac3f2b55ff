/*
 * Fetches CoinInfo with one synchronous request to the URL from ApiEndpoints, built on the Kue
 * client, and returns null without parsing when no HTTP result comes back.
 */
package repository

import com.lib.common.Kue
import configs.ApiEndpoints
import configs.newRequest
import configs.parseResponse
import data.CoinInfo

object CoinRepository {

    fun getCoinInfo(): CoinInfo? {
        val httpResult = newRequest(Kue.instance.client()).request {
            url = ApiEndpoints.instance.getCoinInfoUrl()
            synch = true
        }
        return if (httpResult != null) parseResponse(httpResult, CoinInfo::class.java) else null
    }
}

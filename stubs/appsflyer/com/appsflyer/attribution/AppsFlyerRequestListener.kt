// Stand-in for the AppsFlyer SDK (not served here): the listener of the start request.
package com.appsflyer.attribution

interface AppsFlyerRequestListener {
    fun onSuccess()
    fun onError(code: Int, message: String)
}

// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk, not served here): the conversion listener.
package com.appsflyer

interface AppsFlyerConversionListener {
    fun onConversionDataSuccess(conversionData: Map<String, Any>?)
    fun onConversionDataFail(error: String?)
    fun onAppOpenAttribution(conversionData: Map<String, String>?)
    fun onAttributionFailure(error: String?)
}

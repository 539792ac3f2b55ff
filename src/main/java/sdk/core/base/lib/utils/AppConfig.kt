package sdk.core.base.lib.utils

/**
 * Configuration values of the app (manifest meta-data), under the name the platform modules use.
 */
object AppConfig {
    /**
     * Forwards the key unchanged to the app's AppConfig.
     */
    fun get(key: String): String = app.sdk.lib.core.util.AppConfig.getString(key)
}

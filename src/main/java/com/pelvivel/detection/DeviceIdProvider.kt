/*
 * Declares getters for device, session and token identifiers, plus tuning setters; setThreshold
 * and setDelay default to no-ops, whereas setScale must be implemented.
 */
package com.pelvivel.detection

// 设备标识提供者
interface DeviceIdProvider {
    fun getSerialId(): String
    fun isTracking(): Boolean
    fun getDeviceToken(): String
    fun setThreshold(
        minimumLevel: Float,
        flags: Int,
        mode: Int
    ) {
    }
    fun getSessionId(): String
    fun isLimited(): Boolean
    fun getOAID(): String
    fun setScale(
        scale: Float
    )
    fun getAlternateId(): String
    fun setDelay(
        scale: Float,
        delay: Int
    ) {
    }
    fun getTokenId(): String
}

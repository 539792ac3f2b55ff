/*
 * Immutable record of a message with weather fields; all values are strings except air_quality,
 * which is an Int.
 */
package com.google.wifi.data

data class NotificationEntity(
        val air_level: String,
        val air_quality: Int,
        val max_temperature: String,
        val message: String,
        val min_temperature: String,
        val temperature: String,
        val weather: String,
        val times:String
)

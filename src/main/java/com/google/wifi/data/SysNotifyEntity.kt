/*
 * Immutable record with text, image, icon and h5_url fields.
 */
package com.google.wifi.data

/**
 * Only id and show_id are Ints; show_start_time and show_end_time stay strings.
 */
data class SysNotifyEntity(
        val background_img: String,
        val desc: String,
        val footer_icon: String,
        val header_icon: String,
        val id: Int,
        val show_end_time: String,
        val show_id: Int,
        val show_start_time: String,
        val subject: String,
        val h5_url: String
)

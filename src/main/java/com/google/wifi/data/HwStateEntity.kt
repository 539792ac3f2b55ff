/*
 * Immutable holder of an integer state, set_time and a no_init string list.
 */
package com.google.wifi.data

import java.util.ArrayList

data class HwStateEntity(
    val state: Int,
    val set_time: Int,
    val no_init: ArrayList<String>
)

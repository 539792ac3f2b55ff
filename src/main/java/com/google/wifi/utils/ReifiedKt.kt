/*
 * Starts an activity of the reified type T with an explicit Intent; the second form lets the
 * caller configure that Intent first.
 */
package com.google.wifi.utils

import android.content.Context
import android.content.Intent

inline fun <reified T> start2Activity(context: Context) {
    val intent = Intent(context, T::class.java)
    context.startActivity(intent)
}

inline fun <reified T> start2Activity(context: Context, block:Intent.()->Unit) {
    val intent = Intent(context, T::class.java)
    block(intent)
    context.startActivity(intent)
}

/*
 * Holds an app name, with a mutable icon-visibility flag and an integer scan state that defaults
 * to 2.
 */
package com.zennora.king.data

data class SecurityAccountOrPay(val appName: String = "", var iconShow: Boolean = false, var scanState: Int = 2)

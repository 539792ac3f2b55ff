package com.lib.common

/**
 * Hot-start state of the host activity; its pending intent is handed out through [HotStartBridge].
 */
interface HotStateActivity : HotStartBridge {
    fun inHotState(): Boolean
    fun performHotStart()
}

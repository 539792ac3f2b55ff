package com.lib.common

import android.content.Intent

/**
 * A host that keeps an intent (push or deep link) for the hot-start splash pages to forward once.
 */
interface HotStartBridge {
    /**
     * Null when no intent is waiting to be forwarded.
     */
    fun consumeIntentTask(): Intent?
}

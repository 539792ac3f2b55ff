/*
 * Declares a yes-or-no gate that DialogPool asks before showing the dialog at the head of its
 * queue.
 */
package com.lib.common.util

interface Checker {
    /**
     * Returning false makes DialogPool retry the same head dialog 1000 ms later.
     */
    fun check(): Boolean
}

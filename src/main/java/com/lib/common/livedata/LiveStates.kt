package com.lib.common.livedata

import com.lib.common.BaseFragment

/**
 * Shared UI states; softInputClosing is BaseFragment's flag under this name.
 */
object LiveStates {
    /**
     * Nothing is stored here; reads and writes go straight to BaseFragment's flag.
     */
    var softInputClosing: Boolean
        get() = BaseFragment.softInputClosing
        set(value) {
            BaseFragment.softInputClosing = value
        }
}

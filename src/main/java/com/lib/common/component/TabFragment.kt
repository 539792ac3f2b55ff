package com.lib.common.component

import com.lib.common.BaseFragment

/**
 * A page shown as a bottom tab; its name is used for page statistics.
 */
abstract class TabFragment : BaseFragment() {
    abstract fun getPageName(): String
}

package com.lib.common.adapter

import android.view.View

/**
 * Click on one row of a list adapter: the row's item (when the adapter hands one on), its view and
 * its position in the adapter.
 */
interface OnItemClickListener<T> {
    fun onItemClick(item: T?, view: View, position: Int)
}

/*
 * Binds each SecurityAccountOrPay item to an item_account_or_pay row through BaseQuickAdapter,
 * which calls convert for every bound row. Each row shows the app name, a status label chosen from
 * scanState, an icon shown only when iconShow is set, and a divider hidden on the final row.
 */
package com.zennora.king.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zennora.king.data.SecurityAccountOrPay
import com.xky.hxsjzl.R

class AccountOrPayAdapter : BaseQuickAdapter<SecurityAccountOrPay, BaseViewHolder>(R.layout.item_account_or_pay, null) {

    override fun convert(helper: BaseViewHolder, item: SecurityAccountOrPay) {
        helper.setText(com.zennora.king.R.id.tv_app_name, item.appName)
        val ivSecurity: AppCompatImageView = helper.getView(R.id.iv_security)
        val tvState: AppCompatTextView = helper.getView(R.id.tv_scanning)
        val view: View = helper.getView(R.id.view_line)
        // scanState 0 and 1 each get their own label, and any other value, including negatives,
        // falls to the third label.
        when (item.scanState) {
            0 -> {
                tvState.text = "安全"
            }

            1 -> {
                tvState.text = "扫描中"
            }

            else -> {
                tvState.text = "等待中"
            }
        }
        if (item.iconShow) {
            ivSecurity.visibility = View.VISIBLE
        } else {
            ivSecurity.visibility = View.GONE
        }
        // Both branches set visibility, so a recycled holder never keeps a stale divider; with 3
        // items, only position 2 hides it.
        if (helper.layoutPosition == data.size - 1) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
        }
    }
}

/*
 * Shows DeviceModel rows in a RecyclerView by inflating item_device for each holder and filling in
 * name, purchase date, end date and notes in onBindViewHolder. Tapping the delete icon does not
 * remove anything here. It only forwards the row view and index to the OnItemClickListener, which
 * is set through setOnItemClickListener or the listener property. The devices list can be
 * reassigned, but nothing here calls a notify method, so callers must refresh the adapter
 * themselves.
 */
package com.zennora.king.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lib.common.adapter.OnItemClickListener
import com.zennora.king.data.DeviceModel
import com.xky.hxsjzl.R

class DeviceAdapter(var devices: List<DeviceModel> = ArrayList()) :
    RecyclerView.Adapter<DeviceAdapter.ViewHolder>() {
    var listener: OnItemClickListener<String>? = null
    fun setOnItemClickListener(l: OnItemClickListener<String>) { listener = l }
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every bind looks views up again with findViewById, because the ViewHolder caches no
        // references.
        val tvName = holder.itemView.findViewById<TextView>(R.id.tv_name)
        tvName.text = devices[position].name

        val tvYear = holder.itemView.findViewById<TextView>(R.id.tv_purchase_date_value)
        // Year, month and day are joined as plain numbers, each followed by its unit character,
        // with no zero padding.
        tvYear.text =
            "${devices[position].purchaseDateYear}年" + "${devices[position].purchaseDateMonth}月" + "${
                devices[position].purchaseDateDay
            }日"

        val tvEndDate = holder.itemView.findViewById<TextView>(R.id.tv_end_date_value)
        tvEndDate.text = "${devices[position].endYear}年" + "${devices[position].endMonth}月" + "${
            devices[position].endDay
        }日"

        val tvNote = holder.itemView.findViewById<TextView>(R.id.tv_note_value)
        tvNote.text = devices[position].notes

        holder.itemView.findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            // The position reported is the row's adapter position at click time; the listener gets
            // no data item, only the row view and that index.
            listener?.onItemClick(null, holder.itemView, holder.bindingAdapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_device, parent, false)
        return ViewHolder(view)
    }
}

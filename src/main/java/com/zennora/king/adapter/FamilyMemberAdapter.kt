/*
 * Lists FamilyMemberModel names in a RecyclerView and highlights the one row whose index equals
 * selectedPosition. The init block picks row 0 when the starting list is non-empty, and otherwise
 * picks -1 so that no row matches. Taps go to the listener with the row's position. The adapter
 * never changes selectedPosition itself, so the caller must update it and rebind rows for the
 * highlight to move.
 */
package com.zennora.king.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lib.common.adapter.OnItemClickListener
import com.zennora.king.data.FamilyMemberModel
import com.xky.hxsjzl.R

class FamilyMemberAdapter(var members: List<FamilyMemberModel> = ArrayList()) :
    RecyclerView.Adapter<FamilyMemberAdapter.ViewHolder>() {
    /**
     * -1 means nothing is selected; the value is only compared with row positions and is never
     * used as an index.
     */
    var selectedPosition = -1
    var listener: OnItemClickListener<String>? = null
    fun setOnItemClickListener(l: OnItemClickListener<String>) { listener = l }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    init {
        if (members.size > 0) {
            selectedPosition = 0
        } else {
            selectedPosition = -1
        }
    }

    override fun getItemCount(): Int {
        return members.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tvName = holder.itemView.findViewById<TextView>(R.id.tv_name);

        tvName.text = members[position].name
        if (selectedPosition == position) {
            tvName.setTextColor(Color.parseColor("#FFFFFF"))
            tvName.setBackgroundResource(R.drawable.shape_1ca3f6_r15)
        } else {
            tvName.setTextColor(Color.parseColor("#1CA3F6"))
            tvName.setBackgroundResource(R.drawable.shape_1ca3f6_ffffff_r15)
        }
        holder.itemView.setOnClickListener {
            // position is the value captured when this row was last bound, not one read at click
            // time.
            listener?.onItemClick(null, holder.itemView, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_family_member, parent, false)
        return ViewHolder(view)
    }
}

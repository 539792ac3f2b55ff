/*
 * Binds a fixed list of MinelistEntity rows into item_mine_list views and turns row taps into page
 * navigation. Each bind fills the title, the optional icon, the right text, the right image and
 * the arrow from the entity. The click handler looks the row up again by the holder's current
 * position, navigates when the row has a router path, and then tells the listener.
 */
package com.brivotra.module.mine.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivotra.module.mine.model.MinelistEntity
import com.bumptech.glide.Glide
import com.lib.common.adapter.OnItemClickListener
import com.lib.common.router.RouteNavigator
import com.zm.module.mine.R

/**
 * Menu rows: a row with a router opens that page (with its url and map as arguments); the click
 * listener, when set, is told of every click.
 */
class MinelistAdapter(
    private val list: List<MinelistEntity>,
    private val router: RouteNavigator
) : RecyclerView.Adapter<MinelistAdapter.Holder>() {

    /**
     * Optional; while it is null, taps still navigate but nothing else is told of them.
     */
    private var listener: OnItemClickListener<MinelistEntity>? = null

    fun setOnItemClickListener(listener: OnItemClickListener<MinelistEntity>) {
        this.listener = listener
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.item_mine_icon)
        val title: TextView = view.findViewById(R.id.item_mine_title)
        val rightText: TextView = view.findViewById(R.id.item_mine_right_text)
        val rightImg: ImageView = view.findViewById(R.id.item_mine_right_img)
        val arrow: ImageView = view.findViewById(R.id.item_mine_arrow)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_mine_list, parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.title.text = item.title
        // An icon of 0 means no icon, so the view is hidden and no image resource is set.
        holder.icon.visibility = if (item.icon != 0) View.VISIBLE else View.GONE
        if (item.icon != 0) holder.icon.setImageResource(item.icon)
        holder.rightText.text = item.rightText
        // A non-empty image URL, loaded with Glide, wins over a resource id; with neither, the
        // image is hidden. Every branch sets visibility, so a recycled holder never keeps the
        // previous row's state.
        when {
            item.rightImg.isNotEmpty() -> {
                holder.rightImg.visibility = View.VISIBLE
                Glide.with(holder.rightImg).load(item.rightImg).into(holder.rightImg)
            }
            item.rightImgResId != 0 -> {
                holder.rightImg.visibility = View.VISIBLE
                holder.rightImg.setImageResource(item.rightImgResId)
            }
            else -> holder.rightImg.visibility = View.GONE
        }
        holder.arrow.visibility = if (item.showImgArrow) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { view ->
            val pos = holder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            val row = list[pos]
            if (row.router.isNotEmpty()) {
                // The arguments copy the row's map, or start empty when it is null, and a
                // non-empty url is put under "url", replacing any "url" key from the map. Example:
                // map {id=3} and url "a" give {id=3, url=a}.
                val params = HashMap<String, Any>(row.map ?: emptyMap())
                if (row.url.isNotEmpty()) params["url"] = row.url
                router.navigate(row.router, params)
            }
            // Runs after any navigation, and also for rows without a router.
            listener?.onItemClick(row, view, pos)
        }
    }
}

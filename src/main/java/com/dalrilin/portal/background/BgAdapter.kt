/*
 * Shows backgrounds as rounded thumbnails in a RecyclerView and reports the tapped one to a
 * callback. Each holder inflates the shared item layout. Each bind then attaches a click listener
 * and loads the drawable into that layout's image view with Glide. The list and the callback are
 * fixed at construction.
 */
package com.dalrilin.portal.background

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dalrilin.portal.GlideApp
import com.dalrilin.portal.R
import com.dalrilin.portal.util.dp2px

/**
 * Items are read by position, so backgrounds must not change without notifying the adapter.
 */
class BgAdapter(
    private val backgrounds: List<Background>,
    private val itemClick: (Background) -> Unit) :
    RecyclerView.Adapter<BgAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_background, parent, false)
        return ViewHolder(v, itemClick)
    }
    private fun getItem(position: Int): Background {
        return backgrounds[position]
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun getItemCount(): Int {
        return backgrounds.size
    }

    inner class ViewHolder(itemView: View, private val listener: (Background) -> Unit) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(bg: Background) {
            // The listener is replaced on every bind. This way a recycled holder reports the
            // background it shows now, not one it showed earlier.
            itemView.setOnClickListener {
                listener.invoke(bg)
            }
            // CenterCrop runs before RoundedCorners, so the corners are rounded on the cropped
            // image. The radius is 10 dp converted to pixels for the current display.
            GlideApp.with(itemView.context)
                .load(bg.resId)
                .transforms(CenterCrop(), RoundedCorners(itemView.context.dp2px(10)))
                .into(itemView.findViewById<ImageView>(R.id.small_filter))
        }

    }
}

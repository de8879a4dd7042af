/*
 * Shows solid colors as rounded swatches in a RecyclerView and reports the tapped color int to a
 * callback. It reuses the background item layout and the same Glide pipeline, but loads a
 * ColorDrawable instead of a resource id.
 */
package com.dalrilin.portal.background

import android.graphics.drawable.ColorDrawable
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

class ColorAdapter(
    private val colors: List<Int>,
    private val itemClick: (Int) -> Unit) :
    RecyclerView.Adapter<ColorAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_background, parent, false)
        return ViewHolder(v, itemClick)
    }
    private fun getItem(position: Int): Int {
        return colors[position]
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    inner class ViewHolder(itemView: View, private val listener: (Int) -> Unit) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(color: Int) {
            // The listener is set again on each bind, so a recycled view passes its current color.
            itemView.setOnClickListener {
                listener.invoke(color)
            }
            GlideApp.with(itemView.context)
                .load(ColorDrawable(color))
                .transforms(CenterCrop(), RoundedCorners(itemView.context.dp2px(10)))
                .into(itemView.findViewById<ImageView>(R.id.small_filter))
        }

    }
}

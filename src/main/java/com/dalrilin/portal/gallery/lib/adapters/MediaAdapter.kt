/*
 * Grid adapter over image paths. Each cell is sized square when it is created, then bound by
 * loading its path through GlideApp with a centre crop. A click reports the cell's adapter
 * position to the listener given to setClickListener. That listener is read at click time, so one
 * set after the cells exist still applies.
 */
package com.dalrilin.portal.gallery.lib.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrilin.portal.GlideApp
import com.dalrilin.portal.R
import com.dalrilin.portal.util.getScreenWidthPx

/**
 * Square thumbnails of the image paths in list; a click reports the cell's position in list.
 */
class MediaAdapter(private val list: List<String>) : RecyclerView.Adapter<MediaAdapter.ViewHolder>() {

    private var clickListener: ((Int) -> Unit)? = null

    fun setClickListener(listener: (Int) -> Unit) {
        clickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_media, parent, false)
        // The grid spans the screen width, so a cell as high as the screen width / span is square.
        val span = ((parent as? RecyclerView)?.layoutManager as? GridLayoutManager)?.spanCount ?: 3
        v.layoutParams.height = parent.context.getScreenWidthPx() / span
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION while the item is being removed or not yet laid
                // out; a click then reports nothing.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) clickListener?.invoke(position)
            }
        }

        fun bind(path: String) {
            GlideApp.with(itemView.context)
                .load(path)
                .centerCrop()
                .into(itemView as ImageView)
        }
    }
}

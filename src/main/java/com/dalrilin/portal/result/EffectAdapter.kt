/*
 * Shows effect thumbnails in a RecyclerView and reports taps, dimming every item except the
 * selected one. Each ViewHolder binds an Effect by loading its drawable through Glide with a
 * centre crop and 5 dp rounded corners. It also sends clicks to the callback passed at
 * construction. The adapter reads its mutable current field while binding, so a caller that
 * changes current must notify the adapter before the opacity of visible items updates.
 */
package com.dalrilin.portal.result

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dalrilin.portal.GlideApp
import com.dalrilin.portal.R
import com.dalrilin.portal.util.dp2px

import kotlinx.android.synthetic.main.item_effect.view.small_filter

class EffectAdapter(private val effects: List<Effect>,
                    private val itemClick: (Effect) -> Unit) : RecyclerView.Adapter<EffectAdapter.ViewHolder>() {

    /**
     * Compared with data-class equality (title and res) at bind time; null leaves every item at
     * half opacity.
     */
    var current: Effect? = null

    inner class ViewHolder(itemView: View, private val listener: (Effect) -> Unit) : RecyclerView.ViewHolder(itemView) {

        fun bind(effect: Effect) {
            // The listener is replaced on every bind, so a recycled view always reports the effect
            // it now shows.
            itemView.setOnClickListener { listener(effect) }

            itemView.apply {
                GlideApp.with(context)
                        .load(effect.res)
                        .transforms(CenterCrop(), RoundedCorners(context.dp2px(5)))
                        .into(small_filter)
            }
            // the selected effect is shown fully opaque, the rest dimmed
            itemView.alpha = if (current == effect) 1f else 0.5f
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_effect, parent, false),
                itemClick
        )
    }

    private fun getItem(position: Int) = effects[position]

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun getItemCount() = effects.size
}

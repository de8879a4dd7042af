/*
 * Lists filters, each with a preview of that filter applied to one downscaled copy of the given
 * bitmap. getView asks thumb for the position's bitmap, and thumb renders with the single shared
 * GPUImage only when its cache slot is still empty. setSelectFilter records the highlighted
 * position and redraws the list, so the alpha that getView sets follows it.
 */
package com.dalrilin.portal.filter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.dalrilin.portal.R

import jp.co.cyberagent.android.gpuimage.GPUImage

/**
 * Thumbnails are rendered once per position, on first display, from one small copy of the bitmap.
 */
class FilterAdapter(
    private val context: Context,
    private val filters: List<FilterEffect>,
    bitmap: Bitmap
) : BaseAdapter() {

    /**
     * The width is fixed at THUMB_SIZE and the height keeps the aspect ratio, using integer
     * division: a 1080×1440 bitmap gives 64 × 1440 / 1080 = 85. The width guard keeps a zero width
     * from dividing by zero, and the height guard keeps the height at least 1.
     */
    private val small = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE,
        (THUMB_SIZE * bitmap.height / bitmap.width.coerceAtLeast(1)).coerceAtLeast(1), true)
    /**
     * One slot per filter, null until that position is first displayed; later calls reuse the
     * slot.
     */
    private val thumbs = arrayOfNulls<Bitmap>(filters.size)
    private val gpuImage = GPUImage(context)

    // Normal, the unfiltered portrait, is shown first.
    private var selected = 0

    fun setSelectFilter(position: Int) {
        selected = position
        notifyDataSetChanged()
    }

    private fun thumb(position: Int): Bitmap? {
        if (thumbs[position] == null) {
            // The shared instance's filter is swapped on each cache miss, so setFilter and the
            // render that follows must stay together.
            gpuImage.setFilter(GPUImageFilterTools.createFilterForType(context, filters[position].type))
            thumbs[position] = gpuImage.getBitmapWithFilterApplied(small)
        }
        return thumbs[position]
    }

    override fun getCount() = filters.size

    override fun getItem(position: Int) = filters[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false)
        view.findViewById<ImageView>(R.id.filter_thumb).setImageBitmap(thumb(position))
        view.findViewById<TextView>(R.id.filter_title).text = filters[position].title
        // the selected filter is shown fully opaque, the rest dimmed
        view.alpha = if (position == selected) 1f else 0.5f
        return view
    }

    companion object {
        private const val THUMB_SIZE = 64
    }
}

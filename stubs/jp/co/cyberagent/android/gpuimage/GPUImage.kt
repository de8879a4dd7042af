// Stand-in for GPUImage (jp.co.cyberagent.android:gpuimage), the OpenGL image-filter library.
// Written for this project: GL cannot render here, so the filters are computed on the CPU.
package jp.co.cyberagent.android.gpuimage

import android.content.Context
import android.graphics.Bitmap

/** Applies the current filter to bitmaps; the filter starts as the identity [GPUImageFilter]. */
class GPUImage(@Suppress("UNUSED_PARAMETER") context: Context) {

    private var filter: GPUImageFilter = GPUImageFilter()

    fun setFilter(filter: GPUImageFilter) {
        this.filter = filter
    }

    /** Returns a new ARGB_8888 bitmap of the same size with the filter applied; null gives null. */
    fun getBitmapWithFilterApplied(bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) return null
        return filter.applyTo(bitmap)
    }
}

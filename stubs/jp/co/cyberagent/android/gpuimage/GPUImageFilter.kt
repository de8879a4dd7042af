// Stand-in for GPUImage's GPUImageFilter (jp.co.cyberagent.android:gpuimage), written for this
// project: the base filter, computed on the CPU. It is the identity; subclasses override
// filterPixels (whole image) or filterPixel (one colour).
package jp.co.cyberagent.android.gpuimage

import android.graphics.Bitmap

open class GPUImageFilter {

    /** Renders [source] through this filter into a new mutable ARGB_8888 bitmap of the same size. */
    internal fun applyTo(source: Bitmap): Bitmap {
        val width = source.width
        val height = source.height
        val pixels = IntArray(width * height)
        source.getPixels(pixels, 0, width, 0, 0, width, height)
        val filtered = filterPixels(pixels, width, height)
        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        out.setPixels(filtered, 0, width, 0, 0, width, height)
        return out
    }

    /**
     * Filters the non-premultiplied ARGB [pixels] of a [width] x [height] image, row by row, and
     * returns the result (it may be [pixels] itself). By default each pixel goes through
     * [filterPixel].
     */
    protected open fun filterPixels(pixels: IntArray, width: Int, height: Int): IntArray {
        for (i in pixels.indices) {
            pixels[i] = filterPixel(pixels[i])
        }
        return pixels
    }

    /** Filters one ARGB colour. The identity here; subclasses keep the alpha. */
    protected open fun filterPixel(color: Int): Int = color

    internal companion object {
        fun alpha(color: Int) = color ushr 24
        fun red(color: Int) = (color shr 16) and 0xFF
        fun green(color: Int) = (color shr 8) and 0xFF
        fun blue(color: Int) = color and 0xFF

        fun argb(alpha: Int, red: Int, green: Int, blue: Int): Int =
                (alpha shl 24) or (clamp(red) shl 16) or (clamp(green) shl 8) or clamp(blue)

        fun clamp(value: Int): Int = value.coerceIn(0, 255)

        fun clamp(value: Float): Int = Math.round(value).coerceIn(0, 255)
    }
}

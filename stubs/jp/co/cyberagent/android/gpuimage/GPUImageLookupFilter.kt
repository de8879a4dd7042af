// Stand-in for GPUImage's GPUImageLookupFilter (jp.co.cyberagent.android:gpuimage), written for
// this project: computed on the CPU.
package jp.co.cyberagent.android.gpuimage

import android.graphics.Bitmap

/**
 * Maps colours through a 512x512 lookup image of 8x8 tiles, each 64x64: blue * 63 picks the tile
 * (row = index / 8, column = index % 8), red * 63 the x and green * 63 the y inside it. Between
 * entries the result is interpolated linearly (between the two nearest tiles, and between the
 * four nearest entries in each), so an identity lookup gives back the colours. A lookup of another
 * size is read at the scaled positions. Alpha is kept. With no lookup set it is the identity.
 */
class GPUImageLookupFilter : GPUImageFilter() {

    private var lookup: IntArray? = null
    private var lookupWidth = 0
    private var lookupHeight = 0

    /** Takes the lookup image; its pixels are read now, so later changes to [bitmap] don't count. */
    fun setBitmap(bitmap: Bitmap) {
        lookupWidth = bitmap.width
        lookupHeight = bitmap.height
        lookup = IntArray(lookupWidth * lookupHeight).also {
            bitmap.getPixels(it, 0, lookupWidth, 0, 0, lookupWidth, lookupHeight)
        }
    }

    override fun filterPixel(color: Int): Int {
        val table = lookup ?: return color
        if (table.isEmpty()) return color

        val blue = blue(color) * 63f / 255f
        val red = red(color) * 63f / 255f
        val green = green(color) * 63f / 255f
        val tile0 = blue.toInt()
        val tile1 = minOf(tile0 + 1, 63)
        val x0 = red.toInt()
        val x1 = minOf(x0 + 1, 63)
        val y0 = green.toInt()
        val y1 = minOf(y0 + 1, 63)
        val fb = blue - tile0
        val fx = red - x0
        val fy = green - y0

        var outRed = 0f
        var outGreen = 0f
        var outBlue = 0f
        // The eight surrounding entries: bit 2 picks the tile, bit 1 the row, bit 0 the column.
        for (corner in 0 until 8) {
            val weight = (if (corner and 4 != 0) fb else 1f - fb) *
                    (if (corner and 2 != 0) fy else 1f - fy) *
                    (if (corner and 1 != 0) fx else 1f - fx)
            if (weight == 0f) continue
            val entry = entry(table,
                    if (corner and 4 != 0) tile1 else tile0,
                    if (corner and 1 != 0) x1 else x0,
                    if (corner and 2 != 0) y1 else y0)
            outRed += red(entry) * weight
            outGreen += green(entry) * weight
            outBlue += blue(entry) * weight
        }
        return argb(alpha(color), clamp(outRed), clamp(outGreen), clamp(outBlue))
    }

    /** The lookup colour of tile [tile] at ([x], [y]) inside it, each 0..63. */
    private fun entry(table: IntArray, tile: Int, x: Int, y: Int): Int {
        val lookupX = (((tile % 8) * 64 + x) * lookupWidth / SIZE).coerceIn(0, lookupWidth - 1)
        val lookupY = (((tile / 8) * 64 + y) * lookupHeight / SIZE).coerceIn(0, lookupHeight - 1)
        return table[lookupY * lookupWidth + lookupX]
    }

    private companion object {
        const val SIZE = 512
    }
}

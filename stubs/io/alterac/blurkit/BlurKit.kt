// Stand-in for the BlurKit library (io.alterac.blurkit), written for this project: a box blur done
// in software instead of RenderScript.
package io.alterac.blurkit

import android.content.Context
import android.graphics.Bitmap

class BlurKit private constructor() {

    /**
     * Blurs the given bitmap in place, so it must be mutable, and returns it. Three box passes
     * each way come close to a gaussian blur. Radius is clamped to 1..25 as with RenderScript.
     */
    fun blur(bitmap: Bitmap?, radius: Int): Bitmap? {
        if (bitmap == null) return null
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val r = radius.coerceIn(1, 25)
        // Colour is weighted by alpha, so transparent pixels add no colour of their own.
        val a = FloatArray(pixels.size) { (pixels[it] ushr 24) / 255f }
        val red = FloatArray(pixels.size) { (pixels[it] shr 16 and 0xFF) * a[it] }
        val green = FloatArray(pixels.size) { (pixels[it] shr 8 and 0xFF) * a[it] }
        val blue = FloatArray(pixels.size) { (pixels[it] and 0xFF) * a[it] }
        for (plane in arrayOf(a, red, green, blue)) {
            repeat(3) {
                boxBlur(plane, width, height, r, 1, width)
                boxBlur(plane, height, width, r, width, 1)
            }
        }
        for (i in pixels.indices) {
            val alpha = a[i]
            pixels[i] = if (alpha <= 0f) 0 else {
                (channel(alpha * 255f) shl 24) or (channel(red[i] / alpha) shl 16) or
                    (channel(green[i] / alpha) shl 8) or channel(blue[i] / alpha)
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    /**
     * Averages each line of [data] over a window of 2r+1 samples, the edges repeated. A line has
     * [length] samples [step] apart; [lines] lines start [lineStep] apart.
     */
    private fun boxBlur(data: FloatArray, length: Int, lines: Int, r: Int, step: Int, lineStep: Int) {
        val line = FloatArray(length)
        val window = 2 * r + 1
        for (l in 0 until lines) {
            val start = l * lineStep
            for (i in 0 until length) line[i] = data[start + i * step]
            var sum = 0f
            for (k in -r..r) sum += line[k.coerceIn(0, length - 1)]
            for (i in 0 until length) {
                data[start + i * step] = sum / window
                sum += line[(i + r + 1).coerceAtMost(length - 1)] - line[(i - r).coerceAtLeast(0)]
            }
        }
    }

    private fun channel(value: Float): Int = (value + 0.5f).toInt().coerceIn(0, 255)

    companion object {
        private var instance: BlurKit? = null

        @JvmStatic
        fun init(context: Context) {
            if (instance == null) instance = BlurKit()
        }

        @JvmStatic
        fun getInstance(): BlurKit = instance ?: error("BlurKit is not initialised: call BlurKit.init first")
    }
}

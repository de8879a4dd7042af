// Stand-in for GPUImage's GPUImageSharpenFilter (jp.co.cyberagent.android:gpuimage), written for
// this project: computed on the CPU.
package jp.co.cyberagent.android.gpuimage

/**
 * A 3x3 unsharp mask: each channel becomes centre * (1 + 4s) - s * (up + down + left + right),
 * clamped, with s = [sharpness] (-4..4; 0 leaves the image unchanged, negative values blur).
 * Edge pixels reuse themselves for the missing neighbours; alpha is kept.
 */
class GPUImageSharpenFilter(private val sharpness: Float = 0f) : GPUImageFilter() {

    override fun filterPixels(pixels: IntArray, width: Int, height: Int): IntArray {
        if (sharpness == 0f) return pixels
        val out = IntArray(pixels.size)
        val centreWeight = 1f + 4f * sharpness
        for (y in 0 until height) {
            val row = y * width
            val up = (if (y > 0) y - 1 else y) * width
            val down = (if (y < height - 1) y + 1 else y) * width
            for (x in 0 until width) {
                val left = if (x > 0) x - 1 else x
                val right = if (x < width - 1) x + 1 else x
                val c = pixels[row + x]
                val n1 = pixels[up + x]
                val n2 = pixels[down + x]
                val n3 = pixels[row + left]
                val n4 = pixels[row + right]
                out[row + x] = argb(
                        alpha(c),
                        clamp(centreWeight * red(c) - sharpness * (red(n1) + red(n2) + red(n3) + red(n4))),
                        clamp(centreWeight * green(c) - sharpness * (green(n1) + green(n2) + green(n3) + green(n4))),
                        clamp(centreWeight * blue(c) - sharpness * (blue(n1) + blue(n2) + blue(n3) + blue(n4)))
                )
            }
        }
        return out
    }
}

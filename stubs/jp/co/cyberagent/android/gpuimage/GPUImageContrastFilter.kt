// Stand-in for GPUImage's GPUImageContrastFilter (jp.co.cyberagent.android:gpuimage), written for
// this project: computed on the CPU.
package jp.co.cyberagent.android.gpuimage

/**
 * Scales each channel's distance from mid-grey by [contrast]: ((c - 0.5) * contrast + 0.5) on
 * 0..1 channels, clamped. 1 leaves the image unchanged; alpha is kept.
 */
class GPUImageContrastFilter(private val contrast: Float = 1.2f) : GPUImageFilter() {

    private val table = IntArray(256) { c -> clamp(((c / 255f - 0.5f) * contrast + 0.5f) * 255f) }

    override fun filterPixel(color: Int): Int =
            argb(alpha(color), table[red(color)], table[green(color)], table[blue(color)])
}

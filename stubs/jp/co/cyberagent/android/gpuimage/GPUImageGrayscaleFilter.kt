// Stand-in for GPUImage's GPUImageGrayscaleFilter (jp.co.cyberagent.android:gpuimage), written for
// this project: computed on the CPU.
package jp.co.cyberagent.android.gpuimage

/** Replaces each colour by the grey of its luminance, 0.2125 R + 0.7154 G + 0.0721 B; alpha is kept. */
class GPUImageGrayscaleFilter : GPUImageFilter() {

    override fun filterPixel(color: Int): Int {
        val luminance = clamp(0.2125f * red(color) + 0.7154f * green(color) + 0.0721f * blue(color))
        return argb(alpha(color), luminance, luminance, luminance)
    }
}

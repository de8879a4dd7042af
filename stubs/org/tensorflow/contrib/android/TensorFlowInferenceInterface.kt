// Stand-in for TensorFlow's Android inference library (org.tensorflow.contrib.android), written for
// this project. No model ships here, so a small rule stands in for the portrait segmentation
// model: the mean colour of the image border is the backdrop, and every pixel is scored by how
// close its colour is to it.
package org.tensorflow.contrib.android

import android.content.res.AssetManager
import android.util.Log
import kotlin.math.sqrt

class TensorFlowInferenceInterface(assets: AssetManager, modelPath: String) {

    private var input: FloatArray? = null
    private var inputDims: LongArray = LongArray(0)
    private val outputs = HashMap<String, FloatArray>()

    init {
        Log.i(TAG, "No model is loaded for $modelPath; the backdrop colour rule stands in")
    }

    /** Takes a 1 x height x width x 3 tensor of RGB values in 0..1. */
    fun feed(inputName: String, src: FloatArray, vararg dims: Long) {
        require(dims.size == 4 && dims[0] == 1L && dims[3] == 3L) {
            "$inputName: expected dims 1 x height x width x 3, got ${dims.joinToString(" x ")}"
        }
        require(dims.fold(1L) { n, d -> n * d } == src.size.toLong()) {
            "$inputName: ${src.size} values don't fill ${dims.joinToString(" x ")}"
        }
        input = src.copyOf()
        inputDims = dims.copyOf()
    }

    /**
     * Each named output gets two values a pixel: the backdrop likelihood and its complement.
     */
    fun run(outputNames: Array<String>, enableStats: Boolean) {
        val src = input ?: throw IllegalStateException("run() before feed()")
        val height = inputDims[1].toInt()
        val width = inputDims[2].toInt()
        val result = segment(src, width, height)
        outputs.clear()
        outputNames.forEach { outputs[it] = result }
    }

    /** Copies as much of the output as fits into dst. */
    fun fetch(outputName: String, dst: FloatArray) {
        val out = outputs[outputName] ?: throw IllegalArgumentException("$outputName was not run")
        out.copyInto(dst, 0, 0, minOf(out.size, dst.size))
    }

    private fun segment(rgb: FloatArray, width: Int, height: Int): FloatArray {
        var r = 0.0
        var g = 0.0
        var b = 0.0
        var count = 0
        for (y in 0 until height) {
            for (x in 0 until width) {
                if (x == 0 || y == 0 || x == width - 1 || y == height - 1) {
                    val i = (y * width + x) * 3
                    r += rgb[i]
                    g += rgb[i + 1]
                    b += rgb[i + 2]
                    count++
                }
            }
        }
        val mr = (r / count).toFloat()
        val mg = (g / count).toFloat()
        val mb = (b / count).toFloat()

        val out = FloatArray(width * height * 2)
        for (p in 0 until width * height) {
            val dr = rgb[p * 3] - mr
            val dg = rgb[p * 3 + 1] - mg
            val db = rgb[p * 3 + 2] - mb
            val distance = sqrt(dr * dr + dg * dg + db * db)
            // 1 up to NEAR, 0 from FAR on, a smooth step between.
            val t = ((distance - NEAR) / (FAR - NEAR)).coerceIn(0f, 1f)
            val backdrop = 1f - t * t * (3f - 2f * t)
            out[p * 2] = backdrop
            out[p * 2 + 1] = 1f - backdrop
        }
        return out
    }

    companion object {
        private const val TAG = "TensorFlowInference"
        private const val NEAR = 0.08f
        private const val FAR = 0.25f
    }
}

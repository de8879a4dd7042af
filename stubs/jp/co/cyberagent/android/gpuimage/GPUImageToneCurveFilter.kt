// Stand-in for GPUImage's GPUImageToneCurveFilter (jp.co.cyberagent.android:gpuimage), written for
// this project: computed on the CPU.
package jp.co.cyberagent.android.gpuimage

import android.util.Log
import java.io.DataInputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream

/**
 * Maps colours through Photoshop-style tone curves: the composite RGB curve first, then the red,
 * green and blue curves. Each curve is a 256-entry table interpolated through its points with a
 * monotone cubic, flat beyond its first and last points. With no curves set it is the identity.
 */
class GPUImageToneCurveFilter : GPUImageFilter() {

    private var compositeTable = identityTable()
    private var redTable = identityTable()
    private var greenTable = identityTable()
    private var blueTable = identityTable()

    /**
     * Reads a Photoshop .acv file and closes the stream: big-endian shorts, a version, a curve
     * count, then per curve a point count and (output, input) pairs in 0..255; the curves in the
     * order composite RGB, red, green, blue. Curves the file lacks are the identity; a curve cut
     * short by the end of the file is dropped, with a warning.
     */
    fun setFromCurveFileInputStream(input: InputStream) {
        val curves = mutableListOf<List<Pair<Int, Int>>>()
        try {
            DataInputStream(input).use { data ->
                data.readShort() // version
                val count = data.readShort().toInt()
                repeat(count) {
                    val pointCount = data.readShort().toInt()
                    val points = ArrayList<Pair<Int, Int>>(maxOf(pointCount, 0))
                    repeat(pointCount) {
                        val output = data.readShort().toInt()
                        val inputValue = data.readShort().toInt()
                        points.add(clamp(inputValue) to clamp(output))
                    }
                    curves.add(points)
                }
            }
        } catch (e: EOFException) {
            Log.w(TAG, "Tone curve file ends early; kept ${curves.size} complete curve(s)", e)
        } catch (e: IOException) {
            Log.w(TAG, "Tone curve file could not be read; kept ${curves.size} complete curve(s)", e)
        }
        compositeTable = curveTable(curves.getOrNull(0))
        redTable = curveTable(curves.getOrNull(1))
        greenTable = curveTable(curves.getOrNull(2))
        blueTable = curveTable(curves.getOrNull(3))
    }

    override fun filterPixel(color: Int): Int = argb(
            alpha(color),
            redTable[compositeTable[red(color)]],
            greenTable[compositeTable[green(color)]],
            blueTable[compositeTable[blue(color)]]
    )

    private companion object {
        const val TAG = "GPUImageToneCurve"

        fun identityTable() = IntArray(256) { it }

        /** A 256-entry table through the (input, output) [points]; none gives the identity. */
        fun curveTable(points: List<Pair<Int, Int>>?): IntArray {
            if (points.isNullOrEmpty()) return identityTable()
            // Sorted by input; of points with the same input, the last one read wins.
            val byInput = sortedMapOf<Int, Int>()
            points.forEach { (x, y) -> byInput[x] = y }
            val xs = byInput.keys.map { it.toFloat() }
            val ys = byInput.values.map { it.toFloat() }
            val n = xs.size
            if (n == 1) return IntArray(256) { clamp(ys[0]) }

            // Monotone cubic Hermite tangents (Fritsch-Carlson).
            val secants = FloatArray(n - 1) { k -> (ys[k + 1] - ys[k]) / (xs[k + 1] - xs[k]) }
            val tangents = FloatArray(n) { k ->
                when {
                    k == 0 -> secants[0]
                    k == n - 1 -> secants[n - 2]
                    secants[k - 1] * secants[k] <= 0f -> 0f
                    else -> (secants[k - 1] + secants[k]) / 2f
                }
            }
            for (k in 0 until n - 1) {
                if (secants[k] == 0f) {
                    tangents[k] = 0f
                    tangents[k + 1] = 0f
                    continue
                }
                val a = tangents[k] / secants[k]
                val b = tangents[k + 1] / secants[k]
                val s = a * a + b * b
                if (s > 9f) {
                    val t = 3f / Math.sqrt(s.toDouble()).toFloat()
                    tangents[k] = t * a * secants[k]
                    tangents[k + 1] = t * b * secants[k]
                }
            }

            var segment = 0
            return IntArray(256) { i ->
                val x = i.toFloat()
                when {
                    x <= xs[0] -> clamp(ys[0])
                    x >= xs[n - 1] -> clamp(ys[n - 1])
                    else -> {
                        while (x > xs[segment + 1]) segment++
                        val h = xs[segment + 1] - xs[segment]
                        val t = (x - xs[segment]) / h
                        val t2 = t * t
                        val t3 = t2 * t
                        clamp((2 * t3 - 3 * t2 + 1) * ys[segment] +
                                (t3 - 2 * t2 + t) * h * tangents[segment] +
                                (-2 * t3 + 3 * t2) * ys[segment + 1] +
                                (t3 - t2) * h * tangents[segment + 1])
                    }
                }
            }
        }
    }
}

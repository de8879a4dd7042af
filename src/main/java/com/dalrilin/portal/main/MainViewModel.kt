/*
 * Runs image preparation, person-mask inference, mask compositing and saving on background threads
 * for a screen, and publishes each result through its own LiveData. Each public method launches a
 * coroutine on the main dispatcher, computes inside async on the IO dispatcher, then posts the
 * result. All coroutines share one Job, which onCleared cancels. The chain preprocessImage,
 * getMask, applyMask has no enforced order, but getMask and applyMask assume square inputs and
 * matching sizes.
 */
package com.dalrilin.portal.main

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalrilin.portal.IMAGE_SIZE
import com.dalrilin.portal.INPUT_NODE
import com.dalrilin.portal.OUTPUT_NODE
import com.dalrilin.portal.util.AnalyticTracker
import com.dalrilin.portal.util.adjustAlpha
import com.dalrilin.portal.util.cropToSquare
import com.dalrilin.portal.util.flipHorisontal
import com.dalrilin.portal.util.rotateImage
import com.dalrilin.portal.util.scaleDown
import com.dalrilin.portal.util.scaleUp
import com.dalrilin.portal.util.ImageSaver
import java.io.File
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.tensorflow.contrib.android.TensorFlowInferenceInterface

class MainViewModel(private val inferenceInterface: TensorFlowInferenceInterface,
                    private val tracker: AnalyticTracker) : ViewModel(), CoroutineScope {

    /**
     * Parent of every coroutine launched here, so cancelling it in onCleared stops pending work.
     */
    private val job = Job()

    override val coroutineContext: CoroutineContext = job + Dispatchers.Main

    val resultBitmapData = MutableLiveData<Bitmap>()
    val maskBitmapData = MutableLiveData<Bitmap>()
    val rotateBitmapData = MutableLiveData<Bitmap>()
    val saveFileData = MutableLiveData<File>()

    var currentTab = BottomTab.Tab.NONE
    /**
     * Set synchronously before any coroutine starts, so callers can read it immediately after
     * calling getMask.
     */
    var isCurrentlyMasking = false

    fun getMask(bitmap: Bitmap) {
        isCurrentlyMasking = true
        // Only the width is kept, so the mask is scaled back to origSize by origSize. It matches
        // the input only when the input is square, as cropToSquare makes it.
        val origSize = bitmap.width
        val scaled = bitmap.scaleDown(IMAGE_SIZE)

        val intValues = IntArray(IMAGE_SIZE * IMAGE_SIZE)
        val floatValues = FloatArray(IMAGE_SIZE * IMAGE_SIZE * 3)

        scaled.getPixels(intValues, 0, IMAGE_SIZE, 0, 0, IMAGE_SIZE, IMAGE_SIZE)

        // Unpacks ARGB ints into interleaved RGB floats in 0..1 and drops alpha. For example,
        // 0xFF8040 becomes 1.0, about 0.502 and about 0.251.
        for (i in intValues.indices) {
            val pixel = intValues[i]
            floatValues[i * 3] = ((pixel shr 16 and 0xFF) / 255.0f)
            floatValues[i * 3 + 1] = ((pixel shr 8 and 0xFF) / 255.0f)
            floatValues[i * 3 + 2] = ((pixel and 0xFF) / 255.0f)
        }

        launch {
            isCurrentlyMasking = true

            val resultBitmap = async(Dispatchers.IO) {
                try {
                    // Копируем данные в inferenceInterface
                    inferenceInterface.feed(INPUT_NODE, floatValues, 1, IMAGE_SIZE.toLong(), IMAGE_SIZE.toLong(), 3)
                    inferenceInterface.run(arrayOf(OUTPUT_NODE), false)
                    // The output is fetched into the same float array, and the loop below reads it
                    // with stride 2. That treats the output as two values per pixel, of which only
                    // the first is used.
                    inferenceInterface.fetch(OUTPUT_NODE, floatValues)

                    for (i in intValues.indices) {
                        // Builds a red pixel whose alpha is the first output value times 255. For
                        // example, 0.5 gives alpha 127, or 0x7FFF0000.
                        intValues[i] = 0xFF0000 or ((floatValues[i * 2] * 255).toInt() shl 24)
                    }

                    val outBm = Bitmap.createBitmap(IMAGE_SIZE, IMAGE_SIZE, Bitmap.Config.ARGB_8888)
                    outBm.setPixels(intValues, 0, IMAGE_SIZE, 0, 0, IMAGE_SIZE, IMAGE_SIZE)
                    return@async outBm.scaleUp(origSize)

                } catch (e: Exception) {
                    return@async null
                }
            }
            // A failed inference returns null, so nothing is posted; masking ends either way.
            resultBitmap.await()?.let {
                tracker.trackEvent("inference_done")
                maskBitmapData.postValue(it)
            }
            isCurrentlyMasking = false
        }
    }

    fun applyMask(back: Bitmap?, mask: Bitmap?) {
        launch {
            val result = async(Dispatchers.IO) {
                try {
                    // The mask is read with back's width and height, so a mask smaller than back
                    // makes getPixels throw. The catch below then turns that into a null result.
                    val maskWidth = back?.width ?: 0
                    val maskHeight = back?.height ?: 0
                    val pixelCount = maskWidth * maskHeight
                    val resultColor = IntArray(pixelCount)
                    val resultPixels = IntArray(pixelCount)
                    back?.getPixels(resultPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight)
                    mask?.getPixels(resultColor, 0, maskWidth, 0, 0, maskWidth, maskHeight)

                    for (i in 0 until maskHeight) {
                        for (j in 0 until maskWidth) {
                            val pixel = i * maskWidth + j
                            val alpha = (resultColor[pixel] shr 24 and 0xff)
                            // Inverts the mask alpha onto the background: mask alpha 200 gives the
                            // pixel alpha 55, so masked areas become mostly transparent.
                            resultPixels[pixel] = resultPixels[pixel].adjustAlpha(255 - alpha)
                        }
                    }
                    return@async Bitmap.createBitmap(resultPixels, maskWidth, maskHeight, back?.config)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@async null
                }
            }

            // Unlike getMask, a failed result is posted as null, so observers must handle null.
            result.await().let {
                resultBitmapData.postValue(it)
            }
        }
    }

    fun save(bitmap: Bitmap) {
        launch {
            val file = async(Dispatchers.IO) {
                // The name uses whole seconds since the epoch, so two saves within one second get
                // the same name.
                ImageSaver().save("Portal", "IMG_" + (Date().time/1000), bitmap)
            }
            file.await().let {
                saveFileData.postValue(it)
            }
        }
    }

    fun preprocessImage(bitmap: Bitmap, angle: Float = 0f, shouldFlip: Boolean = false) {
        launch {
            val result = async(Dispatchers.IO) {
                // Rotates first, then crops to a square, then optionally mirrors. This gives
                // getMask the square input it expects.
                val rotatedBitmap = bitmap.rotateImage(angle).cropToSquare()
                if (shouldFlip) {
                    rotatedBitmap.flipHorisontal()
                } else {
                    rotatedBitmap
                }
            }
            result.await().let {
                rotateBitmapData.postValue(it)
            }
        }
    }

    override fun onCleared() {
        job.cancel()
    }
}

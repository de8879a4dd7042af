// Stand-in for the Fotoapparat camera library (io.fotoapparat), written for this project. There is
// no camera here: the lens "sees" the image file named by the system property "camera.image".
package io.fotoapparat

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.exception.camera.CameraException
import io.fotoapparat.result.BitmapPhoto
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.view.CameraView

class Fotoapparat(
    context: Context,
    view: CameraView,
    lensPosition: LensPosition = LensPosition.BACK,
    private val cameraErrorCallback: (CameraException) -> Unit = {}
) {
    private var lensPosition: LensPosition = lensPosition
    private var isStarted: Boolean = false

    fun start() {
        isStarted = true
        Log.d(TAG, "start: $lensPosition")
    }

    fun stop() {
        isStarted = false
        Log.d(TAG, "stop")
    }

    fun switchTo(lensPosition: LensPosition) {
        this.lensPosition = lensPosition
        Log.d(TAG, "switchTo: $lensPosition")
    }

    /** The photo is what the image file holds now; null when no file is named or it can't be read. */
    fun takePicture(): PhotoResult {
        val path = System.getProperty(IMAGE_PROPERTY)
        Log.d(TAG, "takePicture: lens $lensPosition, started $isStarted, image $path")
        val bitmap = path?.let { BitmapFactory.decodeFile(it) }
        if (path != null && bitmap == null) {
            cameraErrorCallback(CameraException("Can't read the camera image $path"))
        }
        return PhotoResult(bitmap?.let { BitmapPhoto(it, 0) })
    }

    companion object {
        const val IMAGE_PROPERTY = "camera.image"
        private const val TAG = "Fotoapparat"
    }
}

/*
 * Hands a captured photo to the view model for preprocessing while the activity shows progress.
 */
package com.dalrilin.portal.main

import com.dalrilin.portal.util.scaleDownToMax
import io.fotoapparat.result.BitmapPhoto

class PhotoReceiver(val handler: PhotoCaptureHandler) : (BitmapPhoto?) -> Unit {
    override fun invoke(photo: BitmapPhoto?) {
        // A null photo is ignored, so no progress is shown.
        photo?.let {
            handler.activity.showProgress()
            handler.activity.viewModel.preprocessImage(
                it.bitmap.scaleDownToMax(),
                -it.rotationDegrees.toFloat(),
                handler.activity.facingFront
            )
        }
    }
}

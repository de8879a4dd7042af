/*
 * Handles the capture button by taking a photo and, once its bitmap is ready, showing progress and
 * sending a downscaled copy to preprocessing.
 */
package com.dalrilin.portal.main

import android.view.View
import com.dalrilin.portal.util.scaleDownToMax

class CaptureClickListener(private val activity: MainActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        // Taps are ignored entirely while masking is in progress, so no event is logged.
        if(!activity.viewModel.isCurrentlyMasking) {
            activity.tracker.trackEvent("button_capture_photo")
            activity.fotoapparat?.takePicture()?.toBitmap()?.whenAvailable {
                it?.let {
                    activity.showProgress()
                    // The rotation is negated, so a photo reported at 90 degrees is passed as -90.
                    activity.viewModel.preprocessImage(it.bitmap.scaleDownToMax(), -1f * it.rotationDegrees, activity.facingFront)
                }
            }
        }
    }
}

package com.dalrilin.portal.main

/**
 * Takes a picture with the activity's camera and hands it to [PhotoReceiver]. Nothing happens
 * without a camera, or while masking runs.
 */
class PhotoCaptureHandler(val activity: MainActivity) : () -> Unit {

    override fun invoke() {
        if (!activity.viewModel.isCurrentlyMasking) {
            activity.fotoapparat?.takePicture()?.toBitmap()?.whenAvailable(PhotoReceiver(this))
        }
    }
}

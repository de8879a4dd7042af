/*
 * Receives camera exceptions from the camera library and takes no action.
 */
package com.dalrilin.portal.main

import io.fotoapparat.exception.camera.CameraException

object CameraErrorListener : (CameraException) -> Unit {

    override fun invoke(error: CameraException) {
    }
}

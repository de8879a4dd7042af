// Stand-in for the Fotoapparat camera library (io.fotoapparat.exception.camera), written for this
// project: a camera error handed to the error callback.
package io.fotoapparat.exception.camera

class CameraException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

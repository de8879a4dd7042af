// Stand-in for the Fotoapparat camera library (io.fotoapparat.result), written for this project:
// the result of takePicture().
package io.fotoapparat.result

class PhotoResult internal constructor(private val photo: BitmapPhoto?) {

    fun toBitmap(): PendingResult<BitmapPhoto> = PendingResult(photo)
}

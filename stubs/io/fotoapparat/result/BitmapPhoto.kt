// Stand-in for the Fotoapparat camera library (io.fotoapparat.result), written for this project:
// a taken photo and how far it is rotated.
package io.fotoapparat.result

import android.graphics.Bitmap

class BitmapPhoto(val bitmap: Bitmap, val rotationDegrees: Int)

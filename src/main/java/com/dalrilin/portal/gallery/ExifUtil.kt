/*
 * Rotates a decoded bitmap upright using the EXIF orientation tag of the file it came from.
 */
package com.dalrilin.portal.gallery

import android.graphics.Bitmap
import androidx.exifinterface.media.ExifInterface
import com.dalrilin.portal.util.rotateImage

object ExifUtil {

    /**
     * Only the three pure rotations are handled, and mirrored orientations return the bitmap
     * unchanged. A tag of ROTATE_90, for example, gives the bitmap turned 90 degrees, and a null
     * bitmap gives null.
     */
    fun rotateBitmap(src: String, bitmap: Bitmap?): Bitmap? =
        when (getExifOrientation(src)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> bitmap?.rotateImage(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> bitmap?.rotateImage(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> bitmap?.rotateImage(270f)
            else -> bitmap
        }

    private fun getExifOrientation(src: String) =
        try {
            val exif = ExifInterface(src)
            exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e: Exception) {
            ExifInterface.ORIENTATION_NORMAL
        }
}

/*
 * Bitmap helpers for scaling, cropping, flipping and rotating, plus a two-pass file decoder that
 * picks a power-of-two sample size before loading pixels.
 */
package com.dalrilin.portal.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix

import androidx.annotation.ColorInt

import com.dalrilin.portal.CAPTURED_IMAGE_MAX_SIZE

import kotlin.math.max
import kotlin.math.min

/**
 * Both scaleDown and scaleUp produce a size-by-size square regardless of aspect ratio; only
 * scaleUp applies filtering.
 */
fun Bitmap.scaleDown(size: Int): Bitmap = Bitmap.createScaledBitmap(this, size, size, false)

//switch to necessary value
fun Bitmap.scaleDownToMax(size: Int = CAPTURED_IMAGE_MAX_SIZE): Bitmap {
    // Only shrinks when both sides exceed size; the smaller ratio puts the shorter side on size,
    // e.g. 4000x3000 with size 1000 gives ratio 3 and 1333x1000.
    if (width > size && height > size) {
        val ratio = min(width / size.toFloat(), (height / size.toFloat()))
        return Bitmap.createScaledBitmap(this, (width / ratio).toInt(), (height / ratio).toInt(), false)
    }
    return this
}

fun Bitmap.scaleUp(size: Int): Bitmap = Bitmap.createScaledBitmap(this, size, size, true)

fun Bitmap.cropToSquare(): Bitmap {
    val w = width
    val h = height

    val cropWidth = if (h > w) w else h
    // Both dimensions become the shorter side, since h - (h - w) equals w.
    val cropHeight = if (h > w) h - (h - w) else h

    // The offsets centre the square: for 300x200, x is 50 and y is max(0, -50) = 0.
    return Bitmap.createBitmap(this, max(0, (w - h) / 2), max(0, (h - w) / 2), cropWidth, cropHeight)
}

fun Bitmap.flipHorisontal(): Bitmap {
    val matrix = Matrix().apply { preScale(-1f, 1f) }
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}

@ColorInt
fun @receiver:ColorInt Int.adjustAlpha(alpha: Int): Int {
    return Color.argb(alpha, Color.red(this), Color.green(this), Color.blue(this))
}

fun Bitmap.rotateImage(angle: Float): Bitmap {
    val matrix = Matrix()
    matrix.postRotate(angle)
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}

fun decodeSampledBitmapFromFile(path: String, reqWidth: Int = CAPTURED_IMAGE_MAX_SIZE, reqHeight: Int = CAPTURED_IMAGE_MAX_SIZE): Bitmap? {
    val options = BitmapFactory.Options()
    // The first pass reads only outWidth and outHeight without allocating pixels; the second
    // decodes with the chosen sample size.
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFile(path, options)
    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
    options.inJustDecodeBounds = false
    return BitmapFactory.decodeFile(path, options)
}

fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
    val (height: Int, width: Int) = options.run { outHeight to outWidth }
    var inSampleSize = 1

    // Example: 4000x3000 with 1000x1000 requested has halves 2000x1500; the loop doubles to 2,
    // then 1500/2 = 750 fails, so 2 is returned and the image decodes at 2000x1500.
    if (height > reqHeight || width > reqWidth) {
        val halfHeight: Int = height / 2
        val halfWidth: Int = width / 2

        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
        // height and width larger than the requested height and width.
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2
        }
    }
    return inSampleSize
}

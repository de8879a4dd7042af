/*
 * Static handoff slot carrying a bitmap to CropActivity and back.
 */
package com.dalrilin.portal.gallery

import android.graphics.Bitmap

object CropResult {

    var bitmap: Bitmap? = null
}

/*
 * Lets the user pan, zoom and rotate the bitmap held in CropResult inside a crop frame, then
 * writes the cropped bitmap back to CropResult. The caller must put a bitmap into CropResult
 * before starting this screen and read it again after RESULT_OK. If the user leaves without
 * saving, no result is set and CropResult keeps the input bitmap.
 */
package com.dalrilin.portal.gallery

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import com.alexvasilkov.gestures.Settings
import com.alexvasilkov.gestures.commons.CropAreaView
import com.alexvasilkov.gestures.views.GestureImageView
import com.dalrilin.portal.GlideApp
import com.dalrilin.portal.R
import com.dalrilin.portal.base.BaseActivity
import com.dalrilin.portal.util.Button

class CropActivity: BaseActivity() {

    /**
     * Last crop taken on save, kept only until the activity is destroyed.
     */
    var cropped: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        setContentView(R.layout.activity_crop)

        // Without an input bitmap there is nothing to crop, so the screen closes at once.
        if (CropResult.bitmap == null) {
            finish()
            return
        }

        val imageView = findViewById<GestureImageView>(R.id.out_image_filtered)

        // OUTSIDE fit with fillViewport makes the image cover the crop area. Zoom is limited to
        // between 1x and 3x of that fit.
        imageView.controller.settings
            .setFitMethod(Settings.Fit.OUTSIDE)
            .setFillViewport(true)
            .disableBounds()
            .setMinZoom(1f)
            .setMaxZoom(3f)
            .isRotationEnabled = true

        // Binds the crop frame to the image view so that crop() works on the framed region.
        findViewById<CropAreaView>(R.id.image_crop_area).setImageView(findViewById(R.id.out_image_filtered))

        CropResult.bitmap?.let { GlideApp.with(this).load(it).into(findViewById(R.id.out_image_filtered)) }

        findViewById<Button>(R.id.save).setOnClickListener { _ ->
            cropped = findViewById<GestureImageView>(R.id.out_image_filtered).crop()
            // A mutable copy is stored, so the result stays separate from the cropped bitmap that
            // clearBitmap later drops.
            cropped?.let { CropResult.bitmap = it.copy(it.config, true) }

            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun clearBitmap() {
        cropped = null
        findViewById<GestureImageView>(R.id.out_image_filtered).setImageBitmap(null)
    }

    /**
     * Releases the view's bitmap before the activity is torn down.
     */
    override fun onDestroy() {
        clearBitmap()
        super.onDestroy()
    }
}

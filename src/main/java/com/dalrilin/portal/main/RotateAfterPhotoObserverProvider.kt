/*
 * Creates a LiveData observer that hands each non-null preprocessed bitmap back to the activity;
 * null values are dropped.
 */
package com.dalrilin.portal.main

import android.graphics.Bitmap
import androidx.lifecycle.Observer

class RotateAfterPhotoObserverProvider(private val activity: MainActivity): () -> Observer<Bitmap> {

    override fun invoke(): Observer<Bitmap> = Observer {
        it?.let {
            activity.photoPreprocessed(it)
        }
    }
}

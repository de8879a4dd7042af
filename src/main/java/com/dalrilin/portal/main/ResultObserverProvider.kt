/*
 * Creates a LiveData observer that passes each non-null bitmap to the activity's result display;
 * null values are dropped.
 */
package com.dalrilin.portal.main

import android.graphics.Bitmap
import androidx.lifecycle.Observer

class ResultObserverProvider(private val activity: MainActivity): () -> Observer<Bitmap> {

    override fun invoke(): Observer<Bitmap> = Observer {
        it?.let {
            activity.showResult(it)
        }
    }
}

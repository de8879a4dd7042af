/*
 * Observes mask bitmaps and applies each one to the held portrait through the view model.
 */
package com.dalrilin.portal.main

import android.graphics.Bitmap
import androidx.lifecycle.Observer

class MaskObserver(private val factory: MaskObserverFactory) : Observer<Bitmap> {
    override fun onChanged(mask: Bitmap?) {
        // The holder is written first so that applyMask receives the new mask, and a null mask is
        // passed on unchanged.
        factory.activity.resultHolder.mask = mask
        factory.activity.viewModel.applyMask(factory.activity.resultHolder.portrait, factory.activity.resultHolder.mask)
    }
}

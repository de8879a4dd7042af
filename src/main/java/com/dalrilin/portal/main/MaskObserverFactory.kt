/*
 * Creates mask observers that reach the activity through this factory's public activity reference.
 */
package com.dalrilin.portal.main

import android.graphics.Bitmap
import androidx.lifecycle.Observer

class MaskObserverFactory(val activity: MainActivity) : () -> Observer<Bitmap> {
    override fun invoke(): Observer<Bitmap> = MaskObserver(this)
}

/*
 * Forces the layout square by measuring with the width spec's size as an exact height in portrait,
 * and the height spec's size as an exact width otherwise.
 */
package com.dalrilin.portal.util

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Square FrameLayout, depending on device orientation. In portrait orientation height will be
 * the same as width, in landscape vice versa
 */
class SquareFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Any orientation other than portrait, including undefined, takes the landscape branch.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The width spec's size becomes an exact height, so a width of 1080 px also gives a
            // height of 1080 px, even if the width mode was AT_MOST.
            val newHeightMeasureSpec =
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY)
            super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
        } else {
            // The height spec's size replaces the width, so the side follows whatever height the
            // parent offers.
            val newWidthMeasureSpec =
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY)
            super.onMeasure(newWidthMeasureSpec, heightMeasureSpec)
        }

    }
}

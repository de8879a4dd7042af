/*
 * Holds four nullable bitmaps, and clear drops every reference so a single call resets them.
 */
package com.dalrilin.portal

import android.graphics.Bitmap

class ResultHolder {

    var portrait: Bitmap? = null
    var portraitBlurred: Bitmap? = null
    var result: Bitmap? = null
    var mask: Bitmap? = null

    fun clear() {
        portrait = null
        portraitBlurred = null
        result = null
        mask = null
    }
}

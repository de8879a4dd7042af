/*
 * Supplies the picker's choices: a fixed list of bundled drawable backgrounds, and a list of
 * colors read from an array resource. The two methods share no state and can be called in any
 * order.
 */
package com.dalrilin.portal.background

import android.content.res.Resources
import com.dalrilin.portal.R

class BackgroundProvider {

    /**
     * Builds a new list on each call, in a fixed order. Only resId is set, so url stays null for
     * every entry.
     */
    fun provide(): List<Background> =
        listOf(
            Background(R.drawable.lasvegas),
            Background(R.drawable.beach),
            Background(R.drawable.bear),
            Background(R.drawable.bear2),
            Background(R.drawable.car),
            Background(R.drawable.car2),
            Background(R.drawable.china),
            Background(R.drawable.china2),
            Background(R.drawable.china3),
            Background(R.drawable.eiffel),
            Background(R.drawable.home),
            Background(R.drawable.mars),
            Background(R.drawable.massandra),
            Background(R.drawable.moon),
            Background(R.drawable.moscow_city),
            Background(R.drawable.nature),
            Background(R.drawable.nature2),
            Background(R.drawable.rock),
            Background(R.drawable.rocket),
            Background(R.drawable.sochi),
            Background(R.drawable.sochi2),
            Background(R.drawable.space),
            Background(R.drawable.water),
            Background(R.drawable.york)
        )

    fun provideColors(res: Resources): List<Int> {
        val typedArray = res.obtainTypedArray(R.array.colors)
        val result = arrayListOf<Int>()
        for (index in 0 until typedArray.length()) {
            // An entry with no value yields the default 0 (fully transparent), so the result keeps
            // one element per array entry.
            val color = typedArray.getColor(index, 0)
            result.add(color)
        }
        // Recycle the typed array only after the last read, and never use it afterwards.
        typedArray.recycle()
        return result
    }
}

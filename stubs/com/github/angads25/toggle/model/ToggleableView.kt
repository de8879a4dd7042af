// Stand-in for ToggleableView of the Toggle library (com.github.angads25:toggle), written for
// this project with only what the app calls.
package com.github.angads25.toggle.model

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.github.angads25.toggle.interfaces.OnToggledListener

/**
 * A view with an on/off state. A click flips [isOn] and tells the listener; setting [isOn] in code
 * only redraws. Starts off.
 */
open class ToggleableView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var onToggledListener: OnToggledListener? = null

    open var isOn: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }

    init {
        isClickable = true
    }

    fun setOnToggledListener(listener: OnToggledListener?) {
        onToggledListener = listener
    }

    override fun performClick(): Boolean {
        isOn = !isOn
        onToggledListener?.onSwitched(this, isOn)
        return super.performClick()
    }
}

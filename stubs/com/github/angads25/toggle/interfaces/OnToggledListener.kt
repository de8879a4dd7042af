// Stand-in for OnToggledListener of the Toggle library (com.github.angads25:toggle), written for
// this project with only what the app calls.
package com.github.angads25.toggle.interfaces

import com.github.angads25.toggle.model.ToggleableView

/** Told when the user toggles a [ToggleableView]; [isOn] is its new state. */
interface OnToggledListener {
    fun onSwitched(toggleableView: ToggleableView?, isOn: Boolean)
}

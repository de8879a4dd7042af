// Stand-in for the day/night theme switch view used in view_side_menu (an outside switch widget
// library), written for this project with only what the app calls.
package themeswitch

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.github.angads25.toggle.interfaces.OnToggledListener
import com.github.angads25.toggle.model.ToggleableView
import com.github.angads25.toggle.widget.LabeledSwitch

/**
 * The toggle stand-in's switch, drawn the same way (off = light theme, on = dark theme), with the
 * theme switch's own listener and setChecked. A click flips the state and tells the listener.
 */
class ThemeSwitch @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LabeledSwitch(context, attrs, defStyleAttr) {

    /** How long the switch's change takes, in ms; the state itself changes at once. */
    val duration: Long = 300L

    private var listener: ((view: View, isChecked: Boolean) -> Unit)? = null

    init {
        setOnToggledListener(object : OnToggledListener {
            override fun onSwitched(toggleableView: ToggleableView?, isOn: Boolean) {
                listener?.invoke(this@ThemeSwitch, isOn)
            }
        })
    }

    fun setOnCheckChangeListener(listener: (view: View, isChecked: Boolean) -> Unit) {
        this.listener = listener
    }

    /** Sets the state (drawn at once, whatever [animate] says); [notify] tells the listener. */
    fun setChecked(checked: Boolean, animate: Boolean, notify: Boolean) {
        if (checked == isOn) return
        isOn = checked
        if (notify) listener?.invoke(this, checked)
    }
}

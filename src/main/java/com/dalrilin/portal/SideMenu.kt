/*
 * Builds a side menu from an inflated layout and turns taps into callbacks. Each button reports
 * its Type through listener. The theme switch reports a point on screen through themeListener once
 * its animation duration has passed. setTheme updates the theme label and the switch state.
 */
package com.dalrilin.portal

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import com.dalrilin.portal.util.getString
import kotlinx.android.synthetic.main.view_side_menu.view.*

class SideMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.view_side_menu, this)

        // All menu buttons are laid out for the longest label
        val maxTextLength = listOf(
                rate.getText()?.length ?: 0,
                privacy.getText()?.length ?: 0,
                invite.getText()?.length ?: 0,
                contact.getText()?.length ?: 0
        ).max()

        // Every button gets the same count, the longest label length: labels of 4, 7, 6 and 5
        // characters give 7 to all.
        rate.setSymbols(maxTextLength)
        privacy.setSymbols(maxTextLength)
        invite.setSymbols(maxTextLength)
        contact.setSymbols(maxTextLength)

        version.text = "RoboCrop v1.3.0"

        // The listeners are read at tap time, so they can be assigned after construction, and a
        // null listener ignores taps.
        rate.setOnClickListener { listener?.invoke(Type.RATE) }
        privacy.setOnClickListener { listener?.invoke(Type.PRIVACY) }
        invite.setOnClickListener { listener?.invoke(Type.INVITE) }
        contact.setOnClickListener { listener?.invoke(Type.CONTACT) }

        // Once the toggle animation ends, report the switch position on screen
        themeSwitch.setOnCheckChangeListener { toggleableView, isChecked ->
            Handler().postDelayed({
                val location = intArrayOf(0, 0)
                toggleableView.getLocationOnScreen(location)

                // x is the horizontal centre of the switch, and y is its top edge minus half its
                // height: a top of 400 and a height of 60 give 370.
                themeListener?.invoke(
                    location[0] + (toggleableView.width / 2),
                    location[1] - (toggleableView.height / 2)
                )
            }, themeSwitch.duration)
        }

        back.setOnClickListener { listener?.invoke(Type.BACK) }
    }

    fun setTheme(isDark: Boolean) {
        // When isDark is false the label shows theme_dark, otherwise theme_light.
        themeName.text = getString(if (isDark.not()) R.string.theme_dark else R.string.theme_light)
        // Posting queues the change on the view's message queue, so it runs after the current UI
        // work.
        themeSwitch.post {
            themeSwitch.setChecked(isDark, false, false)
        }
    }

    enum class Type {
        INVITE,
        RATE,
        PRIVACY,
        CONTACT,
        BACK,
    }

    var listener: ((type: Type) -> Unit)? = null
    var themeListener: ((x: Int, y: Int) -> Unit)? = null
}

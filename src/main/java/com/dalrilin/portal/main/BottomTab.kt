/*
 * A horizontal strip of tab views that works as a single-choice selector and reports the chosen
 * Tab to itemClickListener. Each tab's click is ignored while this layout is disabled. Otherwise
 * it goes through selectItem, which checks only the matching view, unchecks the rest and records
 * currentTab. Unless trigger is false, selectItem then calls the listener. toChooseView and
 * toBackgroundView swap between two tab sets by visibility: photo and gallery in one, the
 * background options and back in the other.
 */
package com.dalrilin.portal.main

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import com.dalrilin.portal.R
import com.dalrilin.portal.main.Tab as TabView

class BottomTab @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Called with the tab after every selectItem whose trigger is true, including user clicks;
     * while null, selections go unreported.
     */
    var itemClickListener: ((Tab) -> Unit)? = null

    /**
     * Updated by every selectItem call, whether or not the listener fires.
     */
    var currentTab = Tab.NONE

    init {
        inflate(context, R.layout.view_bottom_tab, this)

        // Starts with every tab unchecked; the listener is still null during init, so nothing is
        // reported.
        selectItem(Tab.NONE)

        findViewById<TabView>(R.id.toPhoto).setOnClickListener {
            // Clicks while the strip is disabled leave the selection, currentTab and the listener
            // untouched.
            if (isEnabled) {
                selectItem(Tab.PHOTO)
            }
        }
        findViewById<TabView>(R.id.toGallery).setOnClickListener {
            if (isEnabled) {
                selectItem(Tab.GALLERY)
            }
        }
        findViewById<TabView>(R.id.bg).setOnClickListener {
            if (isEnabled) {
                selectItem(Tab.BG)
            }
        }
        findViewById<TabView>(R.id.customBg).setOnClickListener {
            if (isEnabled) {
                selectItem(Tab.CUSTOM_BG)
            }
        }
        findViewById<TabView>(R.id.colorBg).setOnClickListener {
            if (isEnabled) {
                selectItem(Tab.COLOR_BG)
            }
        }
        findViewById<TabView>(R.id.blurBg).setOnClickListener {
            if (isEnabled) {
                selectItem(Tab.BLUR_BG)
            }
        }
        findViewById<TabView>(R.id.grayscaleBg).setOnClickListener {
            if (isEnabled) {
                selectItem(Tab.GRAYSCALE_BG)
            }
        }
        findViewById<TabView>(R.id.back).setOnClickListener {
            if (isEnabled) {
                selectItem(Tab.BACK)
            }
        }
    }

    /**
     * Reselecting the current tab still calls the listener again; pass trigger = false to change
     * the checked state from code without a callback.
     */
    fun selectItem(itemType: Tab, trigger: Boolean = true) {

        updateIndicator(itemType == Tab.PHOTO, findViewById<TabView>(R.id.toPhoto))
        updateIndicator(itemType == Tab.GALLERY, findViewById<TabView>(R.id.toGallery))
        // BG is the only tab whose selection does not scroll the strip.
        updateIndicator(itemType == Tab.BG, findViewById<TabView>(R.id.bg), false)
        updateIndicator(itemType == Tab.CUSTOM_BG, findViewById<TabView>(R.id.customBg))
        updateIndicator(itemType == Tab.COLOR_BG, findViewById<TabView>(R.id.colorBg))
        updateIndicator(itemType == Tab.BLUR_BG, findViewById<TabView>(R.id.blurBg))
        updateIndicator(itemType == Tab.BACK, findViewById<TabView>(R.id.back))
        updateIndicator(itemType == Tab.GRAYSCALE_BG, findViewById<TabView>(R.id.grayscaleBg))

        currentTab = itemType

        if (trigger) {
            itemClickListener?.invoke(itemType)
        }

    }

    /**
     * The scroll target is the view's x and y, which are relative to its parent; for example, a
     * tab at x = 240 scrolls the strip to 240.
     */
    private fun updateIndicator(selected: Boolean, view: TabView, scrollIfSelected: Boolean = true) {
        view.setChecked(selected)
        if (selected && scrollIfSelected) {
            findViewById<HorizontalScrollView>(R.id.scroll).smoothScrollTo(view.x.toInt(), view.y.toInt())
        }
    }

    /**
     * Hidden tabs can still be checked through selectItem, and switching sets leaves currentTab
     * unchanged.
     */
    fun toBackgroundView() {
        findViewById<TabView>(R.id.toPhoto).visibility = View.GONE
        findViewById<TabView>(R.id.toGallery).visibility = View.GONE
        findViewById<TabView>(R.id.bg).visibility = View.VISIBLE
        findViewById<TabView>(R.id.customBg).visibility = View.VISIBLE
        findViewById<TabView>(R.id.blurBg).visibility = View.VISIBLE
        findViewById<TabView>(R.id.colorBg).visibility = View.VISIBLE
        findViewById<TabView>(R.id.grayscaleBg).visibility = View.VISIBLE
        findViewById<TabView>(R.id.back).visibility = View.VISIBLE
    }

    fun toChooseView() {
        findViewById<TabView>(R.id.toPhoto).visibility = View.VISIBLE
        findViewById<TabView>(R.id.toGallery).visibility = View.VISIBLE
        findViewById<TabView>(R.id.bg).visibility = View.GONE
        findViewById<TabView>(R.id.customBg).visibility = View.GONE
        findViewById<TabView>(R.id.blurBg).visibility = View.GONE
        findViewById<TabView>(R.id.grayscaleBg).visibility = View.GONE
        findViewById<TabView>(R.id.colorBg).visibility = View.GONE
        findViewById<TabView>(R.id.back).visibility = View.GONE
    }


    /**
     * NONE has no view, so selecting it only clears every check mark and never scrolls.
     */
    enum class Tab {
        NONE,
        BACK,
        PHOTO,
        GALLERY,
        BG,
        COLOR_BG,
        CUSTOM_BG,
        BLUR_BG,
        GRAYSCALE_BG
    }
}

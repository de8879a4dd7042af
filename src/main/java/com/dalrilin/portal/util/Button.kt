/*
 * Compound view that inflates view_button and fills its icon and text from the custom Button
 * attributes. The label field mirrors the TextView text. The init block and setText hide the text
 * when it is empty, while setSymbols only appends spaces to an existing label and leaves
 * visibility unchanged.
 */
package com.dalrilin.portal.util

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat

import com.dalrilin.portal.R

class Button(context: Context, attrs: AttributeSet?, @AttrRes defStyleAttr: Int) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Becomes null when the text attribute is absent, which makes setSymbols do nothing.
     */
    private var label: String? = ""

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        inflate(context, R.layout.view_button, this)
        val array = context.obtainStyledAttributes(attrs, R.styleable.Button)
        label = array.getString(R.styleable.Button_text)
        val drawable = array.getDrawable(R.styleable.Button_icon)
        array.recycle()
        findViewById<ImageView>(R.id.icon).background = drawable
        findViewById<TextView>(R.id.text).text = label
        if (label.isNullOrEmpty()) findViewById<TextView>(R.id.text).visibility = View.GONE
    }

    fun setText(text: String) {
        findViewById<TextView>(R.id.text).text = text
        label = text
        findViewById<TextView>(R.id.text).visibility = if (label.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun getText() = label

    fun setSymbols(targetLength: Int) {
        label?.let {
            val symbolsToAdd = targetLength - it.length
            if (symbolsToAdd > 0) {
                // Pads by one and a half times the shortfall plus one: label "OK" with
                // targetLength 6 lacks 4 characters, so 4 + 2 + 1 = 7 spaces are added.
                label += " ".repeat(symbolsToAdd + symbolsToAdd / 2 + 1)
                findViewById<TextView>(R.id.text).text = label
            }
        }
    }

    fun setIcon(res: Int) {
        findViewById<ImageView>(R.id.icon).background = ContextCompat.getDrawable(context, res)
    }
}

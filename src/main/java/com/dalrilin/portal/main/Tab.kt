/*
 * A labelled tab view that inflates its own layout, takes its label from the Tab text styleable
 * attribute, and shows selection only through opacity.
 */
package com.dalrilin.portal.main

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import com.dalrilin.portal.R

class Tab : LinearLayout {

    /**
     * The shorter constructors chain to the three-argument one with null attributes and a zero
     * default style, so inflation always runs.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, @AttrRes defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        // Inflates view_tab with this view as parent, so the label's TextView becomes a direct
        // child here.
        LinearLayout.inflate(context, R.layout.view_tab, this)

        val attributes = context.obtainStyledAttributes(attrs, R.styleable.Tab)
        // If the text attribute is missing, the text is null.
        val text = attributes.getString(R.styleable.Tab_text)
        attributes.recycle()

        findViewById<TextView>(R.id.text).text = text
    }

    fun setChecked(isChecked: Boolean) {
        // Checked tabs are fully opaque; unchecked ones are drawn at half opacity.
        alpha = if(isChecked)1f else 0.5f
    }
}

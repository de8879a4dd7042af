// Stand-in for LabeledSwitch of the Toggle library (com.github.angads25:toggle), written for this
// project: a plain drawn switch with only what the app calls.
package com.github.angads25.toggle.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import com.github.angads25.toggle.model.ToggleableView

/**
 * A switch drawn as a rounded track, grey when off and red when on, with a white thumb at the
 * left (off) or right (on) and an "OFF"/"ON" label on the other side. wrap_content is 56x28dp.
 */
open class LabeledSwitch @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ToggleableView(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }
    private val track = RectF()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
                resolveSize((56 * density).toInt() + paddingLeft + paddingRight, widthMeasureSpec),
                resolveSize((28 * density).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        track.set(paddingLeft.toFloat(), paddingTop.toFloat(),
                (width - paddingRight).toFloat(), (height - paddingBottom).toFloat())
        if (track.width() <= 0f || track.height() <= 0f) return
        val radius = track.height() / 2f

        paint.color = if (isOn) ON_COLOR else OFF_COLOR
        canvas.drawRoundRect(track, radius, radius, paint)

        val inset = track.height() * 0.1f
        val thumbRadius = radius - inset
        val thumbX = if (isOn) track.right - radius else track.left + radius
        paint.color = Color.WHITE
        canvas.drawCircle(thumbX, track.centerY(), thumbRadius, paint)

        textPaint.textSize = track.height() * 0.4f
        val labelX = if (isOn) (track.left + track.right - 2 * radius) / 2f else (track.left + 2 * radius + track.right) / 2f
        val labelY = track.centerY() - (textPaint.ascent() + textPaint.descent()) / 2f
        canvas.drawText(if (isOn) "ON" else "OFF", labelX, labelY, textPaint)
    }

    private companion object {
        val OFF_COLOR = Color.rgb(0xBD, 0xBD, 0xBD)
        val ON_COLOR = Color.rgb(0xE5, 0x39, 0x35)
    }
}

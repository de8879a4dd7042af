/*
 * Draws stroked concentric rings around a center point and animates them outward forever. init
 * reads the paint colour, stroke, ring gap and top offset from styled attributes, and
 * onSizeChanged derives the center and radius bounds from them. While the view is attached, an
 * animator keeps feeding an offset that triggers redraws. onDraw then paints rings spaced by the
 * gap from the shifted start radius. Until the first onSizeChanged, maxRadius stays 0, so nothing
 * is drawn.
 */
package com.dalrilin.portal.util

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import com.dalrilin.portal.R

class WavesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.wavesViewStyle) : View(context, attrs, defStyleAttr) {

    private val wavePaint: Paint

    private var center = PointF(0f, 0f)
    private var waveRadiusOffset: Float = 0f
    private var waveAnimator: ValueAnimator? = null
    private var maxRadius: Float = 0f
    private var initialRadius: Float = 0f

    private val waveGap: Float

    /**
     * -1 acts as "unset", making the center vertically centred instead of fixed at a top distance.
     */
    private var topOffset: Float = -1f

    init {

        val attributes = context.obtainStyledAttributes(attrs, R.styleable.WavesView, defStyleAttr, 0)

        wavePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        wavePaint.color = attributes.getColor(R.styleable.WavesView_wavesPaintColor, Color.TRANSPARENT)
        wavePaint.strokeWidth = attributes.getDimension(R.styleable.WavesView_wavesStrokeWidth, 0f)
        topOffset = attributes.getDimension(R.styleable.WavesView_wavesOffsetTop, -1f)
        wavePaint.style = Paint.Style.STROKE
        waveGap = attributes.getDimension(R.styleable.WavesView_wavesRingGap, 50f)

        attributes.recycle()

    }

    private fun setWaveRadiusOffset(value: Float) {
        waveRadiusOffset = value
        postInvalidateOnAnimation()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // With a 1080×1920 view and no offset set, the center is (540, 960).
        center.set(w.toFloat() / 2f, if (topOffset == -1f) h.toFloat() / 2f else topOffset)
        // The distance from the center to the top-left corner is about 1101 for that center, and
        // rings stop there.
        maxRadius = Math.hypot(center.x.toDouble(), center.y.toDouble()).toFloat()
        // A 1000 px width with the default gap of 50 gives a start radius of 20.
        initialRadius = w / waveGap
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        var radius = initialRadius + waveRadiusOffset
        // The loop ends once a ring would reach maxRadius, so a zero or negative gap would never
        // end it.
        while (radius < maxRadius) {
            // The value passed is 255 minus the radius, clamped at 0, so a radius of 100 gives 155
            // and a radius of 300 or more gives 0.
            wavePaint.color = wavePaint.color.adjustAlpha(Math.max(255 - radius.toInt(), 0))
            canvas.drawCircle(center.x, center.y, radius, wavePaint)
            radius += waveGap
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Sweeping the offset from 0 to exactly one gap makes each restart place the rings where
        // the next ones stood, so the outward motion loops without a jump.
        val animator = ValueAnimator.ofFloat(0f, waveGap)
        animator.addUpdateListener { animation -> setWaveRadiusOffset(animation.animatedValue as Float) }
        animator.duration = 1500
        animator.repeatMode = ValueAnimator.RESTART
        animator.repeatCount = ValueAnimator.INFINITE
        animator.interpolator = LinearInterpolator()
        animator.start()
        waveAnimator = animator
    }

    override fun onDetachedFromWindow() {
        // Cancelling stops the infinite animator from calling for redraws of a detached view. A
        // re-attach then creates a fresh animator.
        waveAnimator?.cancel()
        super.onDetachedFromWindow()

    }
}

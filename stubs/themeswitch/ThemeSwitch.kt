// Stand-in for the day/night theme switch view used in view_side_menu (an outside switch widget
// library), written for this project with only what the app calls.
package themeswitch

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A small day/night switch: a rounded track with a round thumb, light (day) when unchecked and dark
 * (night) when checked, the thumb at the left or right. A click flips the state and tells the
 * listener; the thumb slides over [duration] ms. wrap_content is 48x24dp.
 */
class ThemeSwitch @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /** How long the thumb takes to slide, in ms. */
    val duration: Long = 300L

    var isChecked: Boolean = false
        private set

    private var listener: ((view: View, isChecked: Boolean) -> Unit)? = null

    /** The thumb's place: 0 at the left (unchecked), 1 at the right (checked). */
    private var position = 0f
    private var animator: ValueAnimator? = null

    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val track = RectF()

    init {
        isClickable = true
    }

    fun setOnCheckChangeListener(listener: (view: View, isChecked: Boolean) -> Unit) {
        this.listener = listener
    }

    /**
     * Sets the state; [animate] slides the thumb instead of moving it at once, [notify] tells the
     * listener. Setting the state it already has does nothing.
     */
    fun setChecked(checked: Boolean, animate: Boolean, notify: Boolean) {
        if (checked == isChecked) return
        isChecked = checked
        animator?.cancel()
        animator = null
        val target = if (checked) 1f else 0f
        if (animate) {
            animator = ValueAnimator.ofFloat(position, target).apply {
                setDuration(this@ThemeSwitch.duration)
                addUpdateListener {
                    position = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        } else {
            position = target
            invalidate()
        }
        if (notify) listener?.invoke(this, checked)
    }

    override fun performClick(): Boolean {
        setChecked(!isChecked, animate = true, notify = true)
        return super.performClick()
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        animator = null
        position = if (isChecked) 1f else 0f
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
                resolveSize((48 * density).toInt() + paddingLeft + paddingRight, widthMeasureSpec),
                resolveSize((24 * density).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        track.set(paddingLeft.toFloat(), paddingTop.toFloat(),
                (width - paddingRight).toFloat(), (height - paddingBottom).toFloat())
        if (track.width() <= 0f || track.height() <= 0f) return
        val radius = track.height() / 2f

        paint.color = blend(DAY_TRACK, NIGHT_TRACK, position)
        canvas.drawRoundRect(track, radius, radius, paint)

        val thumbX = track.left + radius + (track.width() - 2 * radius) * position
        paint.color = blend(DAY_THUMB, NIGHT_THUMB, position)
        canvas.drawCircle(thumbX, track.centerY(), radius * 0.8f, paint)
    }

    private companion object {
        val DAY_TRACK = Color.rgb(0x8E, 0xD1, 0xFC)
        val DAY_THUMB = Color.rgb(0xFF, 0xD5, 0x4F)
        val NIGHT_TRACK = Color.rgb(0x26, 0x32, 0x38)
        val NIGHT_THUMB = Color.rgb(0xCF, 0xD8, 0xDC)

        fun blend(from: Int, to: Int, fraction: Float): Int = Color.rgb(
                (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction).toInt(),
                (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction).toInt(),
                (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction).toInt()
        )
    }
}

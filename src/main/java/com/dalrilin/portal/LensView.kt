/*
 * A `FrameLayout` that draws its children into an offscreen bitmap. While a finger is down, it
 * shows a magnified copy of the area under the touch in a square at a screen corner.
 * `dispatchTouchEvent` stores the touch point, recomputes the source square `cropRect` and moves
 * `lensRect` to another corner if the finger covers it. `dispatchDraw` then paints the children
 * into `lensBitmap`, copies it to the screen and scales `cropRect` into `lensRect`. Nothing,
 * children included, is drawn until `onSizeChanged` has created the bitmap.
 */
package com.dalrilin.portal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import kotlin.math.roundToInt

class LensView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Source square in view coordinates, rebuilt on every touch event.
     */
    private val cropRect = Rect()
    /**
     * Destination square on screen, starting at the top-left corner.
     */
    private val lensRect = Rect(CORNER_MARGIN, CORNER_MARGIN,
        LENS_SIZE + CORNER_MARGIN, LENS_SIZE + CORNER_MARGIN)
    /**
     * The view's bounds, set in `onSizeChanged`; empty before the first layout.
     */
    private val viewRect = Rect()
    /**
     * Fills a black square under the lens; `FILL_AND_STROKE` with width 10 extends it about 5 px
     * past `lensRect`, giving a border.
     */
    private val paintRect: Paint = Paint().apply {
        color = Color.BLACK
        strokeWidth = 10f
        style = Paint.Style.FILL_AND_STROKE
    }
    /**
     * True from a pointer going down until any pointer goes up or the gesture is cancelled.
     */
    private var drawLens = false
    private var lastX = 0
    private var lastY = 0
    private var lensBitmap: Bitmap? = null
    private val lensCanvas = Canvas()
    /**
     * Half the side of the source square, for example `LENS_SIZE` 360 gives 120, a 240 px crop
     * drawn into 360 px, about 1.5 times larger.
     */
    private val lensOffset = (LENS_SIZE / 3f).roundToInt()

    /**
     * Invalidating in the setter shows or hides the lens immediately.
     */
    var enableLens: Boolean = true
    set(value) {
        field = value
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Replaces the bitmap only on a real size change and puts the lens back at top-left, since
        // corner positions depend on width and height.
        if (w != oldw || h != oldh) {
            lensBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            lensCanvas.setBitmap(lensBitmap)
            updateLensRectGravity(LensGravity.LEFT_TOP)
            viewRect.set(0,0, w, h)
        }
    }

    /**
     * Intercepts at dispatch level so the lens follows touches even when a child consumes them;
     * the event is then passed on unchanged.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                drawLens = true
            }
            // Any pointer lifting hides the lens, even if other pointers are still down.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_UP -> {
                drawLens = false
            }
        }
        // `actionIndex` is the pointer that changed; for moves it is 0, so the lens tracks the
        // first pointer.
        val pointerIndex = event.actionIndex
        lastX = event.getX(pointerIndex).roundToInt()
        lastY = event.getY(pointerIndex).roundToInt()
        // crop
        updateCropRect()
        //move lens
        recalculateLensPosition()

        invalidate()
        return super.dispatchTouchEvent(event)
    }

    private fun updateCropRect() {
        // Each axis is handled on its own: a square that would cross an edge is pinned to that
        // edge at full size, for example offset 120 and x 50 gives left 0 and right 240.
        val left = lastX - lensOffset < viewRect.left
        val top = lastY - lensOffset < viewRect.top
        val right = lastX + lensOffset > viewRect.right
        val bottom = lastY + lensOffset > viewRect.bottom
        // Left is checked before right, so in a view narrower than two offsets the square pins to
        // the left edge.
        if (left) {
            cropRect.left = viewRect.left
            cropRect.right = viewRect.left + lensOffset * 2
        } else if (right) {
            cropRect.right = viewRect.right
            cropRect.left = viewRect.right - lensOffset * 2
        } else {
            cropRect.left = lastX - lensOffset
            cropRect.right = lastX + lensOffset
        }

        if (top) {
            cropRect.top = viewRect.top
            cropRect.bottom = viewRect.top + lensOffset * 2
        } else if (bottom) {
            cropRect.bottom = viewRect.bottom
            cropRect.top = viewRect.bottom - lensOffset * 2
        } else {
            cropRect.top = lastY - lensOffset
            cropRect.bottom = lastY + lensOffset
        }
    }

    private fun recalculateLensPosition() {
        // The lens moves only when the touch point falls inside it.
        if (!lensRect.contains(lastX, lastY)) return
        // Tries corners in enum order and stops at the first one not under the finger, for example
        // a touch near the top-left moves the lens to the top-right; if none qualifies it ends at
        // bottom-left.
        for (gravity in LensGravity.values()) {
            updateLensRectGravity(gravity)
            if (!lensRect.contains(lastX, lastY)) break
        }
    }

    /**
     * Reads `width` and `height`, so it gives correct corners only after layout.
     */
    private fun updateLensRectGravity(gravity: LensGravity) {
        when(gravity) {
            LensGravity.LEFT_TOP -> lensRect.set(
                CORNER_MARGIN, CORNER_MARGIN,
                    LENS_SIZE + CORNER_MARGIN, LENS_SIZE + CORNER_MARGIN
            )
            LensGravity.RIGHT_TOP -> lensRect.set(
                width - LENS_SIZE - CORNER_MARGIN, CORNER_MARGIN,
                    width - CORNER_MARGIN, LENS_SIZE + CORNER_MARGIN
            )
            LensGravity.RIGHT_BOTTOM -> lensRect.set(
                width - LENS_SIZE - CORNER_MARGIN,
                height - LENS_SIZE - CORNER_MARGIN, width - CORNER_MARGIN, height - CORNER_MARGIN
            )
            LensGravity.LEFT_BOTTOM -> lensRect.set(
                CORNER_MARGIN,
                height - LENS_SIZE - CORNER_MARGIN, LENS_SIZE + CORNER_MARGIN, height - CORNER_MARGIN
            )
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are painted into the offscreen canvas instead of the screen, so the bitmap
        // holds the whole frame for both copies below.
        super.dispatchDraw(lensCanvas)

        lensBitmap?.let { bitmap ->
            canvas.drawBitmap(bitmap, 0f, 0f, null)
            if (drawLens && enableLens) {
                canvas.drawRect(lensRect, paintRect)
                if (isDrawBitmap()) {
                    // Scales the source square into the lens square.
                    canvas.drawBitmap(bitmap, cropRect, lensRect, null)
                }
            }
        }
    }

    /**
     * True when the crop overlaps the view at all, including an edge that only touches it.
     */
    private fun isDrawBitmap(): Boolean {
        if (viewRect.contains(cropRect)) return true
        if (cropRect.right < viewRect.left) return false
        if (cropRect.left > viewRect.right) return false
        if (cropRect.top > viewRect.bottom) return false
        return cropRect.bottom >= viewRect.top
    }

    /**
     * Value order sets the search order used by `recalculateLensPosition`.
     */
    enum class LensGravity {
        LEFT_TOP, RIGHT_TOP, RIGHT_BOTTOM, LEFT_BOTTOM
    }

}

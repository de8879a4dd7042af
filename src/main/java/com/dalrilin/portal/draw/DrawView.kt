/*
 * Lets one finger paint blurred strokes onto a mask bitmap, with undo and redo. Touch points are
 * divided by the view-to-bitmap scale and fed to a LinePath from MultiLinePathManager. On release,
 * a copy of the stroke and its paint becomes an Action in tempActions. When tempActions is full,
 * its oldest action is drawn permanently into mainBitmap. Each draw rebuilds tempBitmap from
 * mainBitmap, the pending actions and the live stroke, then scales it to the view. Until mask is
 * set, nothing is drawn and the scale stays 1.
 */
package com.dalrilin.portal.draw

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.AttrRes
import com.dalrilin.portal.ACTIONS_SIZE
import com.dalrilin.portal.COLOR_ACTIVE_MASK
import com.dalrilin.portal.COLOR_INACTIVE_MASK
import com.dalrilin.portal.DEFAULT_BRUSH_SIZE

/**
 * Share of the brush size used as the blur radius; the rest is stroke width.
 */
private const val BLUR_FACTOR = 0.2f
/**
 * The pool holds one path, so a second finger gets no path and draws nothing.
 */
private const val MAX_POINTERS = 1

class DrawView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Brush for the live stroke; each Action gets its own copy, so later size or mask changes
     * leave recorded strokes as they were.
     */
    private val paint = Paint(Paint.DITHER_FLAG)
    /**
     * Outline and white fill of the circular brush cursor shown while touching.
     */
    private val pointPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }

    private val pointPaintBack = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    /**
     * Last touch position, in bitmap coordinates rather than view coordinates.
     */
    private var lastX = 0f
    private var lastY = 0f
    private var drawPoint = false

    /**
     * Committed mask; strokes evicted from tempActions end up here and can no longer be undone.
     */
    private var mainCanvas: Canvas? = null
    private var mainBitmap: Bitmap? = null

    /**
     * Scratch bitmap, rebuilt on every draw and sized like mainBitmap.
     */
    private var tempCanvas: Canvas? = null
    private var tempBitmap: Bitmap? = null

    private val bitmapPaint = Paint(Paint.DITHER_FLAG)
    private val multiLinePathManager = MultiLinePathManager(MAX_POINTERS)

    /**
     * Undoable strokes, oldest first, at most ACTIONS_SIZE; forwardActions is the redo stack,
     * newest undone last.
     */
    private val tempActions = ArrayList<Action>()
    private val forwardActions = ArrayList<Action>()

    /**
     * dstRect is the view bounds and srcRect the bitmap bounds; together they give the scale
     * factors.
     */
    private val dstRect = Rect()
    private val srcRect = Rect()

    var size: Float = DEFAULT_BRUSH_SIZE
        set(value) {
            // Example: size 50 gives a blur radius of 10 and a stroke width of 40.
            field = value
            val width = field * BLUR_FACTOR
            paint.strokeWidth = field - width
            setBlur(width)
        }

    // An inactive mask keeps the red channel but is fully transparent
    var activeMask: Boolean
        get() = paint.color == COLOR_ACTIVE_MASK
        set(value) {
            paint.color = if (value) COLOR_ACTIVE_MASK else COLOR_INACTIVE_MASK
            // ADD adds the stroke colour to the mask, while CLEAR zeroes the pixels under the
            // stroke, so an inactive brush erases.
            paint.xfermode = PorterDuffXfermode(if (value) PorterDuff.Mode.ADD else PorterDuff.Mode.CLEAR)
        }

    var mask: Bitmap?
        get() {
            // Each call allocates a new bitmap at bitmap resolution with pending actions and the
            // live stroke merged in, but without the cursor.
            return if (mainBitmap != null) {
                val bitmap = Bitmap.createBitmap(mainBitmap!!.width, mainBitmap!!.height, Bitmap.Config.ARGB_8888)
                drawMaskBitmap(Canvas(bitmap), true)
                bitmap
            } else {
                null
            }
        }
        set(value) {
            if (value != null) {
                // Works on a mutable copy, so the caller's bitmap is never painted on.
                mainBitmap = value.copy(value.config, true)
                mainCanvas = Canvas(mainBitmap!!)

                tempBitmap = Bitmap.createBitmap(value.width, value.height, value.config)
                tempCanvas = Canvas(tempBitmap!!)
                srcRect.set(0, 0, value.width, value.height)
            } else {
                mainBitmap = null
                mainCanvas = null
                tempCanvas = null
                tempBitmap = null
                srcRect.set(0, 0, 0, 0)
            }
            updatePointFactor()
            invalidateParent()
        }

    init {
        paint.isAntiAlias = true
        paint.isDither = true
        paint.color = Color.BLACK
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND

        size = DEFAULT_BRUSH_SIZE

        // Renders this view on a hardware layer.
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    /**
     * View pixels per bitmap pixel. Example: a 1080-wide view over a 540-wide bitmap gives 2, so a
     * touch at x 300 maps to bitmap x 150.
     */
    private var xFactor: Float = 1f
    private var yFactor: Float = 1f

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        dstRect.set(0, 0, w, h)
        updatePointFactor()
    }

    private fun drawMaskBitmap(canvas: Canvas, originSize: Boolean = false) {
        var widthMul: Float
        var heightMul: Float
        if (mainBitmap != null && tempCanvas != null && tempBitmap != null) {
            // tempBitmap is reused, so without this clear, undone strokes would stay visible.
            tempCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            tempCanvas!!.drawBitmap(mainBitmap!!, 0f, 0f, bitmapPaint)

            tempActions.forEach {
                tempCanvas!!.drawPath(it.path, it.paint)
            }

            // Live strokes use the current paint, so they preview the current size and mask mode.
            for (path in multiLinePathManager.paths) {
                if (path != null) {
                    tempCanvas!!.drawPath(path, paint)
                }
            }

            // originSize draws 1:1 for the mask getter; otherwise the image is stretched to the
            // view, and the cursor is mapped back to view coordinates with a radius in view
            // pixels.
            if (originSize) {
                canvas.drawBitmap(tempBitmap!!, 0f, 0f, bitmapPaint)
            } else {
                canvas.drawBitmap(tempBitmap!!, srcRect, dstRect, bitmapPaint)
                if (drawPoint) {
                    widthMul = lastX * xFactor
                    heightMul = lastY * yFactor
                    canvas.drawCircle(widthMul, heightMul, size / 2, pointPaintBack)
                    canvas.drawCircle(widthMul, heightMul, size / 2, pointPaint)
                }
            }
        }
    }

    private fun setBlur(radius: Float) {
        paint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
    }

    override fun onDraw(canvas: Canvas) {
        drawMaskBitmap(canvas)
    }

    private fun updatePointFactor() {
        val srcRectWidth = srcRect.width()
        val srcRectHeight = srcRect.height()
        // Returns early without a bitmap so there is no division by zero.
        if (srcRectWidth == 0 || srcRectHeight == 0) {
            return
        }
        xFactor = dstRect.width().toFloat() / srcRectWidth
        yFactor = dstRect.height().toFloat() / srcRectHeight
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                val pointerIndex = event.actionIndex
                val pointerId = event.getPointerId(pointerIndex)

                // Returns null when no free path is left; the position and cursor still update,
                // but nothing is drawn.
                val linePath = multiLinePathManager.addLinePathWithPointer(pointerId)
                lastX = getX(event, pointerIndex)
                lastY = getY(event, pointerIndex)
                linePath?.touchStart(lastX, lastY)

                drawPoint = true
            }

            MotionEvent.ACTION_MOVE -> {
                // Every pointer updates lastX and lastY, so with several fingers the cursor
                // follows the last one even if it owns no path.
                for (i in 0 until event.pointerCount) {
                    val pointerId = event.getPointerId(i)
                    val pointerIndex = event.findPointerIndex(pointerId)

                    val linePath = multiLinePathManager.findLinePathFromPointer(pointerId)
                    lastX = getX(event, pointerIndex)
                    lastY = getY(event, pointerIndex)
                    linePath?.touchMove(lastX, lastY)

                    drawPoint = true
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_UP -> {
                upEvent(event)

                drawPoint = false
            }
        }
        invalidateParent()
        // Consuming every event, including DOWN, keeps the rest of the gesture coming to this
        // view.
        return true
    }

    private fun getX(event: MotionEvent, pointerIndex: Int): Float {
        return event.getX(pointerIndex) / xFactor
    }

    private fun getY(event: MotionEvent, pointerIndex: Int): Float {
        return event.getY(pointerIndex) / yFactor
    }

    /**
     * With reset true, the stroke is dropped instead of recorded.
     */
    private fun upEvent(event: MotionEvent, reset: Boolean = false) {
        val pointerIndex = event.actionIndex
        val pointerId = event.getPointerId(pointerIndex)

        multiLinePathManager.findLinePathFromPointer(pointerId)?.let {
            // Extends the stroke from the last smoothed midpoint to the exact release point.
            it.lineTo(getX(event, pointerIndex), getY(event, pointerIndex))
            if (!reset) {
                addActionPath(it)
            }
            // Frees the path for the next touch; the recorded Action holds its own copy, so this
            // reset does not erase it.
            it.reset()
            it.disassociateFromPointer()
        }
    }

    private fun addActionPath(linePath: LinePath) {
        //clear forwards
        forwardActions.clear()
        addAction(Action(LinePath(linePath), Paint(paint)))
    }

    private fun addAction(newAction: Action) {
        // Example with ACTIONS_SIZE 3: [A,B,C] plus D draws A into mainBitmap and leaves [B,C,D].
        // If no mask is set, A is dropped without being drawn.
        if (tempActions.size >= ACTIONS_SIZE) {
            val action = tempActions[0]
            mainCanvas?.drawPath(action.path, action.paint)
            for (i in 0 until ACTIONS_SIZE - 1) {
                tempActions[i] = tempActions[i + 1]
            }
            tempActions[ACTIONS_SIZE - 1] = newAction
        } else {
            tempActions.add(newAction)
        }
    }

    fun forward() {
        if (forwardActions.isEmpty()) return
        // Redo re-adds the most recently undone stroke, which may evict the oldest pending one.
        addAction(forwardActions.removeAt(forwardActions.lastIndex))
        invalidateTempBitmap()
    }

    fun undo() {
        if (tempActions.isEmpty()) return
        // Undo only reaches strokes still in tempActions, never those already committed to
        // mainBitmap.
        forwardActions.add(tempActions.removeAt(tempActions.lastIndex))
        invalidateTempBitmap()
    }

    private fun invalidateTempBitmap() {
        // Does nothing, not even a redraw, while no mask is set.
        mainBitmap?.let {
            tempCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            tempCanvas?.drawBitmap(it, 0f, 0f, bitmapPaint)
            tempActions.forEach {
                tempCanvas?.drawPath(it.path, it.paint)
            }
            invalidateParent()
        }
    }

    private fun invalidateParent() {
        (parent as? View)?.invalidate()
        invalidate()
    }
}

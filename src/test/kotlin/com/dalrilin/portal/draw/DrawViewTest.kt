/*
 * Tests DrawView's mask editing and LensView's placement under Robolectric's native graphics by
 * sending made-up touch events and reading pixels back. The stroke helper turns one horizontal
 * line into a down, two moves and an up, and other test files in the project reuse it.
 * DrawViewTest draws on a fresh 100x100 view for each test, and marked() samples column 50 on six
 * rows spaced 16 apart to show which strokes left opaque pixels.
 */
package com.dalrilin.portal.draw

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import com.dalrilin.portal.CORNER_MARGIN
import com.dalrilin.portal.LENS_SIZE
import com.dalrilin.portal.LensView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** Sends down at [x0], moves to the middle and [x1], then up at [x1], all at [y]. */
internal fun stroke(send: (MotionEvent) -> Boolean, y: Float, x0: Float, x1: Float) {
    // The middle move adds a point between the ends; for x0 = 10 and x1 = 90 the events fall at x
    // 10, 50, 90 and 90.
    for ((action, x) in listOf(MotionEvent.ACTION_DOWN to x0, MotionEvent.ACTION_MOVE to (x0 + x1) / 2,
            MotionEvent.ACTION_MOVE to x1, MotionEvent.ACTION_UP to x1))
        // Down time, event time and meta state are all 0, and whatever send returns is dropped.
        send(MotionEvent.obtain(0, 0, action, x, y, 0))
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawViewTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * A 100x100 DrawView over a clear 100x100 mask, immutable as a decoded image is, so touches
     * are mask pixels; brush 10, adding.
     */
    private val view = DrawView(app).apply {
        // An int array of zeros is fully transparent, so no row reads as marked before a stroke
        // crosses it.
        mask = Bitmap.createBitmap(IntArray(100 * 100), 100, 100, Bitmap.Config.ARGB_8888)
        // Laying out without a parent gives the view its 100x100 bounds, so touch coordinates
        // match mask coordinates one to one.
        layout(0, 0, 100, 100)
        size = 10f
        activeMask = true
    }

    /**
     * The stroke runs from x 10 to 90, so x = 50, where marked() samples, falls in the middle of
     * it.
     */
    private fun DrawView.line(y: Int) = stroke({ dispatchTouchEvent(it) }, y.toFloat(), 10f, 90f)

    /** Rows (of 8, 24, .., 88) that the mask shows red. */
    private fun marked() = (8..88 step 16).filter { Color.alpha(view.mask!!.getPixel(50, it)) > 128 }

    /**
     * Six undos after six strokes still leave row 8, so only the five newest strokes can be
     * undone. Forward restores row 24, the last one undone, and after the new stroke at 88 a
     * second forward brings nothing back.
     */
    @Test fun fiveStrokesUndoableOlderFixedRedoLastUndoneNewStrokeClearsRedo() {
        for (y in 8..88 step 16) view.line(y)
        assertEquals(listOf(8, 24, 40, 56, 72, 88), marked())
        repeat(6) { view.undo() }
        assertEquals(listOf(8), marked())
        view.forward()
        assertEquals(listOf(8, 24), marked())
        view.line(88)
        view.forward()
        assertEquals(listOf(8, 24, 88), marked())
    }

    /**
     * With activeMask off a stroke erases, so going over row 24 again clears it and leaves row 72
     * as it was.
     */
    @Test fun inactiveMaskErasesRedUnderTheStrokeOnly() {
        view.line(24)
        view.line(72)
        view.activeMask = false
        view.line(24)
        assertEquals(listOf(72), marked())
    }

    /**
     * left is the centre of a lens sitting at the top-left margin and right is its mirror at the
     * top-right; lensAt draws the whole view and tests one pixel on that row for black.
     */
    @Test fun lensMovesToFirstClearCornerOnlyWhenTouched() {
        val s = LENS_SIZE * 4
        val lens = LensView(app).apply { layout(0, 0, s, s) }
        val left = CORNER_MARGIN + LENS_SIZE / 2
        val right = s - left
        fun lensAt(x: Int) = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888)
            .also { lens.draw(Canvas(it)) }.getPixel(x, left) == Color.BLACK
        // A down on the spot where the lens sits at top-left sends it to the top-right corner.
        lens.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left.toFloat(), left.toFloat(), 0))
        assertTrue(lensAt(right) && !lensAt(left))
        // A move to the middle is far from both top corners, and the lens stays at the right.
        lens.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, s / 2f, s / 2f, 0))
        assertTrue(lensAt(right) && !lensAt(left))
    }
}

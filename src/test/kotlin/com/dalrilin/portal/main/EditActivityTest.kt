/*
 * Tests EditActivity as MainActivity's edit button opens it, with both screens sharing bitmaps
 * through main's resultHolder. open() puts a 100x100 red-on-white portrait and a clear mask into
 * the holder, clicks edit and builds EditActivity from the captured intent. One test applies a
 * grayscale filter and a mask stroke, presses done, then checks the holder and the cut-out main
 * rebuilds. The others check that back leaves the holder untouched and how the brush-size bar sets
 * the brush.
 */
package com.dalrilin.portal.main

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import com.dalrilin.portal.LensView
import com.dalrilin.portal.R
import com.dalrilin.portal.draw.DrawView
import com.dalrilin.portal.draw.stroke
import com.dalrilin.portal.filter.FiltersProvider
import com.dalrilin.portal.filter.GPUImageFilterTools.FilterType
import it.sephiroth.android.library.widget.HListView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity.IntentForResult

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditActivityTest {
    private lateinit var main: MainActivity
    /**
     * A getter, so it always reads the holder of the main activity built by the latest open().
     */
    private val holder get() = main.resultHolder

    /** EditActivity as the main screen's edit button opens it, over a 100x100 portrait and a clear mask. */
    private fun open(): Pair<EditActivity, IntentForResult> {
        // Camera permission is granted first so main does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        holder.portrait = portrait(100)
        holder.mask = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        main.findViewById<View>(R.id.edit)!!.performClick()
        val req = shadowOf(main).nextStartedActivityForResult
        assertEquals(EDIT_REQ_CODE, req.requestCode)
        // Idling runs work posted while the activity was set up.
        return Robolectric.buildActivity(EditActivity::class.java, req.intent).setup().get().also { idle() } to req
    }

    private fun <T : View> EditActivity.v(id: Int): T = findViewById<T>(id)!!

    /** Picks Grayscale in the filter list; returns the grey of the portrait's red centre. */
    private fun EditActivity.grey(): Int {
        // The filter's index in the provider's list is used as the cell position inside the list's
        // first child view.
        val at = FiltersProvider().provide().indexOfFirst { it.type == FilterType.GRAYSCALE }
        (v<HListView>(R.id.filtersList).getChildAt(0) as ViewGroup).getChildAt(at).performClick()
        val g = (v<ImageView>(R.id.out_image_filtered).drawable as BitmapDrawable).bitmap.getPixel(50, 50)
        // Equal red and blue strictly between 0 and 255 show the pure red centre became a mid
        // grey.
        assertTrue(Color.red(g) == Color.blue(g) && Color.red(g) in 1..254)
        return g
    }

    @Test fun filterAndMaskStrokeGoToResultHolderAndMainReappliesMask() {
        val (e, req) = open()
        val g = e.grey()
        e.v<View>(R.id.isBgFix).performClick()
        idle()
        val draw = e.v<DrawView>(R.id.mask_image)
        assertTrue(draw.isShown && e.v<View>(R.id.bgFixControls).isShown && e.v<LensView>(R.id.lens_view).enableLens)
        e.v<View>(R.id.maskEdit).performClick()
        // Window coordinates are needed because the touches go through the activity's dispatch,
        // not to the view directly.
        val at = IntArray(2).also { draw.getLocationInWindow(it) }
        val y = at[1] + draw.height / 2f
        stroke({ e.dispatchTouchEvent(it) }, y, at[0] + draw.width * .1f, at[0] + draw.width * .9f)
        e.v<View>(R.id.done).performClick()
        assertTrue(e.isFinishing)
        // The holder's portrait now has the grey at its centre, and the mask is red along the
        // stroke while the top edge stays clear.
        assertEquals(g, holder.portrait!!.getPixel(50, 50))
        assertEquals(Color.RED, holder.mask!!.getPixel(50, 50))
        assertEquals(0, Color.alpha(holder.mask!!.getPixel(50, 3)))

        // Even with a cancelled result main rebuilds the cut from the holder: the red masked
        // centre becomes transparent and the top edge keeps the portrait's white.
        shadowOf(main).receiveResult(req.intent, Activity.RESULT_CANCELED, null)
        val out = main.findViewById<ImageView>(R.id.out_image)!!
        fun cut() = (out.drawable as BitmapDrawable).bitmap
        waitUntil { cut() != null }
        val cut = cut()
        assertEquals(0, Color.alpha(cut.getPixel(50, 50)))
        assertEquals(Color.WHITE, cut.getPixel(50, 3))
    }

    @Test fun backKeyLeavesResultHolderAsItWas() {
        val (e, _) = open()
        val before = listOf(holder.portrait, holder.mask)
        e.grey()
        e.onBackPressed()
        assertTrue(e.isFinishing)
        // assertSame shows the holder still holds the very same bitmap objects, not just equal
        // copies.
        assertSame(before[0], holder.portrait)
        assertSame(before[1], holder.mask)
    }

    @Test fun maskSizeBarFloorsBrushAtTen() {
        // The activity is built with no intent and no holder bitmaps, just to drive the bar.
        val e = Robolectric.buildActivity(EditActivity::class.java).setup().get()
        e.v<View>(R.id.isBgFix).performClick()
        idle()
        val bar = e.v<SeekBar>(R.id.maskSize)
        // The bar starts at 55.
        assertEquals(55, bar.progress)
        // A touch at the bar's left end gives 10 rather than 0, and one at the right end gives
        // 100; the DrawView brush size follows each value.
        for ((x, size) in listOf(0f to 10, bar.width.toFloat() to 100)) {
            // With equal ends the stroke is a down, two moves and an up at one spot.
            stroke({ bar.dispatchTouchEvent(it) }, bar.height / 2f, x, x)
            assertEquals(size, bar.progress)
            assertEquals(size.toFloat(), e.v<DrawView>(R.id.mask_image).size)
        }
    }
}

/*
 * Robolectric tests, drawn with native graphics, for the main screen's rules: what MainViewModel
 * posts to its LiveData, how BottomTab marks and reports tabs, the bitmap size helpers and which
 * dialog buttons dismiss. posted() gives every view-model check a fresh MainViewModel, observes
 * one LiveData, runs the work, waits for the first value and returns it. Pictures are built as
 * solid fills or as coloured bands, so the place of a colour in the output shows how it was
 * cropped or mirrored.
 */
package com.dalrilin.portal.main

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.ContextThemeWrapper
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.dalrilin.portal.R
import com.dalrilin.portal.dialog.createDialog
import com.dalrilin.portal.dialog.leftButton
import com.dalrilin.portal.dialog.rightButton
import com.dalrilin.portal.main.BottomTab.Tab
import com.dalrilin.portal.util.AnalyticTracker
import com.dalrilin.portal.util.calculateInSampleSize
import com.dalrilin.portal.util.cropToSquare
import com.dalrilin.portal.util.scaleDownToMax
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.tensorflow.contrib.android.TensorFlowInferenceInterface

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainRulesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** What a fresh MainViewModel posts to [data] after [work]. */
    private fun <T> posted(data: (MainViewModel) -> MutableLiveData<T>, work: (MainViewModel) -> Unit): T? {
        // A new view model for each call keeps one test's posts from reaching another's observer.
        val vm = MainViewModel(TensorFlowInferenceInterface(app.assets, "model"), AnalyticTracker())
        val got = mutableListOf<T?>()
        // The observer is attached before the work runs, so a value posted straight away is caught
        // too; observeForever needs no lifecycle owner.
        data(vm).observeForever { got += it }
        work(vm)
        waitUntil { got.isNotEmpty() }
        // Only the first posted value is returned, and later posts are ignored.
        return got[0]
    }

    private fun bitmap(w: Int, h: Int, color: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /** [w]x[h] green with red then blue bands of [band] pixels, [offset] in from the left or top. */
    private fun bands(w: Int, h: Int, offset: Int, band: Int, across: Boolean) = bitmap(w, h, Color.GREEN).apply {
        val c = Canvas(this)
        for ((i, color) in listOf(Color.RED, Color.BLUE).withIndex()) {
            // With offset 50 and band 100, red covers 50 to 150 and blue 150 to 250, and the rest
            // stays green.
            val from = (offset + i * band).toFloat()
            val paint = Paint().apply { this.color = color }
            // across draws upright bands along the width; otherwise the bands lie flat along the
            // height.
            if (across) c.drawRect(from, 0f, from + band, h.toFloat(), paint) else c.drawRect(0f, from, w.toFloat(), from + band, paint)
        }
    }

    @Test fun getMaskPostsRedMaskOpaqueOnBackdropAtInputSize() {
        val mask = posted({ it.maskBitmapData }) {
            it.getMask(portrait(100))
            // Checked right after the call, before any result has been posted.
            assertTrue(it.isCurrentlyMasking)
        }!!
        assertEquals(listOf(100, 100), listOf(mask.width, mask.height))
        // A pixel near the corner must be opaque red, and the centre pixel must be fully
        // transparent.
        assertEquals(Color.RED, mask.getPixel(3, 3))
        assertEquals(0, Color.alpha(mask.getPixel(50, 50)))
    }

    @Test fun applyMaskInvertsAlphaAndPostsNullOnBadInput() {
        val back = bitmap(4, 4, Color.BLUE)
        val out = posted({ it.resultBitmapData }) { it.applyMask(back, bitmap(4, 4, Color.argb(200, 255, 0, 0))) }!!
        // Mask alpha 200 is inverted to 255 - 200 = 55 on the blue backdrop, giving argb(55, 0, 0,
        // 255).
        assertEquals(Color.argb(55, 0, 0, 255), out.getPixel(1, 2))
        // A mask of a different size from the backdrop, or a null backdrop, posts null instead of
        // a bitmap.
        assertNull(posted({ it.resultBitmapData }) { it.applyMask(back, bitmap(2, 2, Color.RED)) })
        assertNull(posted({ it.resultBitmapData }) { it.applyMask(null, bitmap(4, 4, Color.RED)) })
    }

    @Test fun preprocessImageCropsCentreSquareAndMirrorsWhenAsked() {
        // A 300x200 picture with red at x 50 to 150 and blue at 150 to 250; the centre 200x200
        // square spans x 50 to 250, so red is at the left edge and blue at the right, and they
        // swap when mirrored.
        val wide = bands(300, 200, 50, 100, true)
        for (flip in listOf(false, true)) {
            val out = posted({ it.rotateBitmapData }) { it.preprocessImage(wide, 0f, flip) }!!
            assertEquals(listOf(200, 200), listOf(out.width, out.height))
            val sides = listOf(out.getPixel(2, 100), out.getPixel(197, 100))
            assertEquals(if (flip) listOf(Color.BLUE, Color.RED) else listOf(Color.RED, Color.BLUE), sides)
        }
    }

    @Test fun bottomTabChecksOnlySelectedTabAndNotifies() {
        val tab = BottomTab(ContextThemeWrapper(app, R.style.LightTheme))
        val heard = mutableListOf<Tab>()
        tab.itemClickListener = { heard += it }
        val ids = listOf(R.id.toPhoto, R.id.toGallery, R.id.bg, R.id.customBg, R.id.colorBg, R.id.blurBg, R.id.grayscaleBg, R.id.back)
        // A checked tab shows alpha 1, and an unchecked one 0.5, as asserted below.
        fun checked() = ids.filter { tab.findViewById<View>(it)!!.alpha == 1f }
        tab.findViewById<View>(R.id.colorBg)!!.performClick()
        assertEquals(listOf(R.id.colorBg), checked())
        assertEquals(listOf(Tab.COLOR_BG), heard)
        // Selecting with false changes the checked tab but does not notify: heard still holds only
        // COLOR_BG.
        tab.selectItem(Tab.BG, false)
        assertEquals(listOf(R.id.bg), checked())
        assertEquals(0.5f, tab.findViewById<View>(R.id.colorBg)!!.alpha)
        assertEquals(Tab.BG, tab.currentTab)
        // While disabled, a click changes neither the selection nor what the listener has heard.
        tab.isEnabled = false
        tab.findViewById<View>(R.id.toPhoto)!!.performClick()
        assertEquals(listOf(R.id.bg), checked())
        assertEquals(listOf(Tab.COLOR_BG), heard)
    }

    @Test fun bitmapHelpersScaleCropAndSample() {
        // 200x300 becomes 100x150: the shorter side is brought down to 100. A 200x90 bitmap, whose
        // shorter side is already under 100, comes back as the same instance.
        assertEquals(listOf(100, 150), bitmap(200, 300, Color.RED).scaleDownToMax(100).run { listOf(width, height) })
        val narrow = bitmap(200, 90, Color.RED)
        assertSame(narrow, narrow.scaleDownToMax(100))
        // Flat bands at y 50 to 150 (red) and 150 to 250 (blue); the centre square spans y 50 to
        // 250, so red is at the top and blue at the bottom.
        val square = bands(200, 300, 50, 100, false).cropToSquare()
        assertEquals(listOf(200, 200), listOf(square.width, square.height))
        assertEquals(listOf(Color.RED, Color.BLUE), listOf(square.getPixel(100, 2), square.getPixel(100, 197)))
        fun sample(w: Int, h: Int) = calculateInSampleSize(BitmapFactory.Options().apply { outWidth = w; outHeight = h }, 1120, 1120)
        // Expected samples for a 1120 target: 2 for 4000x3000, 4 for 5000x4800, and 1 for
        // 1000x800, which is already below the target.
        assertEquals(listOf(2, 4, 1), listOf(sample(4000, 3000), sample(5000, 4800), sample(1000, 800)))
    }

    @Test fun dialogButtonDismissesOnlyWhenAsked() {
        var clicks = 0
        val d = ContextThemeWrapper(app, R.style.LightTheme).createDialog("m", {
            // false keeps the dialog open after this button's click; the right button uses the
            // default and dismisses.
            leftButton("stay", false) { clicks++ }
            rightButton("go") { clicks++ }
        }, null).apply { show() }
        d.requireViewById<View>(R.id.custom_dialog_left_button).performClick()
        assertTrue(d.isShowing)
        d.requireViewById<View>(R.id.custom_dialog_right_button).performClick()
        assertFalse(d.isShowing)
        assertEquals(2, clicks)
    }
}

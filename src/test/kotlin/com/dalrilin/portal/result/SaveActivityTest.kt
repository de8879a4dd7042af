/*
 * Robolectric tests of SaveActivity. open() puts a solid 200x200 picture into the Koin
 * ResultHolder, as the main screen does, and launches the activity. The tests then press its
 * buttons and check four outcomes: dialogs by message text, PNG files under external storage in
 * "Portal", broadcast and share intents, and the log lines of the stub InterstitialAd. marks()
 * finds every pixel that differs from the base colour, which is how the watermark is located.
 */
package com.dalrilin.portal.result

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Dialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrilin.portal.Prefs
import com.dalrilin.portal.R
import com.dalrilin.portal.ResultHolder
import com.dalrilin.portal.gallery.declineAndConfirm
import com.dalrilin.portal.main.waitUntil
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.inject
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SaveActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.inject<Prefs>().value
    private val base = Color.rgb(40, 60, 80)
    /**
     * listFiles gives null while the folder does not exist yet, and that becomes an empty list.
     */
    private val files get() = File(Environment.getExternalStorageDirectory(), "Portal").listFiles()?.toList().orEmpty()

    /** Opens the save screen as the main screen does, the composed picture in ResultHolder. */
    private fun open(w: Int = 200, h: Int = 200, reviewAsked: Boolean? = true): SaveActivity {
        // Passing null leaves the stored review flag as an earlier open left it.
        reviewAsked?.let { prefs.leftReview = it }
        app.inject<ResultHolder>().value.apply {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(base) }
            // The same bitmap serves as both result and portrait.
            portrait = result
        }
        // setup() takes the activity through create, start and resume, so dialogs raised on
        // opening are already shown.
        return Robolectric.buildActivity(SaveActivity::class.java).setup().get()
    }

    private fun text(d: Dialog) = d.requireViewById<TextView>(R.id.custom_dialog_message).text.toString()
    /**
     * Counts every dialog shown so far in the test that has this message, not just the ones still
     * open, so the count only grows.
     */
    private fun shown(res: Int) = ShadowDialog.getShownDialogs().count { text(it) == app.getString(res) }
    private fun click(a: SaveActivity, id: Int) = a.requireViewById<View>(id).performClick().also { waitUntil { true } }
    private fun preview(a: SaveActivity) = (a.requireViewById<ImageView>(R.id.out_image_filtered).drawable as BitmapDrawable).bitmap

    /** Pixels that differ from the picture's colour, as (x, y). */
    private fun marks(b: Bitmap) = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        .withIndex().filter { it.value != base }.map { it.index % b.width to it.index / b.width }

    private fun assertWatermarkTopRight(b: Bitmap) {
        val m = marks(b)
        // Every mark must lie in the right half and within the top quarter, measured by width: for
        // 200 wide, x >= 100 and y < 50.
        assertTrue(m.isNotEmpty() && m.all { (x, y) -> x >= b.width / 2 && y < b.width / 4 })
    }

    @Test
    fun savesPictureAnnouncesItAndAsksForReviewOnce() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val a = open(reviewAsked = false)
        // With the flag false, opening asks for a review once and then stores the flag as true.
        assertEquals(1, shown(R.string.leave_review))
        assertTrue(prefs.leftReview)
        val preview = preview(a)
        assertWatermarkTopRight(preview)
        // Counts the stub ad's log lines that start with "show".
        val showAd = { ShadowLog.getLogsForTag("InterstitialAd").count { it.msg.startsWith("show") } }
        assertEquals(0, showAd())

        // Seconds since the epoch before the click bound the number in the file name from below.
        val from = System.currentTimeMillis() / 1000
        click(a, R.id.save)
        waitUntil { shown(R.string.saved) == 1 }
        val file = files.single()
        val seconds = Regex("IMG_(\\d+)\\.png").matchEntire(file.name)!!.groupValues[1].toLong()
        assertTrue(seconds in from..System.currentTimeMillis() / 1000)
        // The saved PNG is pixel for pixel the watermarked preview.
        assertTrue(BitmapFactory.decodeFile(file.path).sameAs(preview))
        assertTrue(shadowOf(app).broadcastIntents.any {
            it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE && it.data == Uri.fromFile(file)
        })
        // Saving shows the interstitial exactly once.
        assertEquals(1, showAd())

        open(reviewAsked = null)
        // The reopened screen sees the stored true flag, so the review dialog count stays at 1.
        assertEquals(1, shown(R.string.leave_review))
    }

    @Test
    fun sharesTheFileAndInstagramOnlyWhenInstalled() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val a = open()
        // Pops the next started activity, requires it to be a chooser and unwraps the intent
        // inside it; gives null when nothing was started.
        fun sent() = shadowOf(a).nextStartedActivity?.also { assertEquals(Intent.ACTION_CHOOSER, it.action) }
            ?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        click(a, R.id.share)
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        val uri = sent()!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.dalrilin.portal.my.package.name.provider", uri.authority)
        val read = app.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
        // Sharing also writes the file, and the shared stream decodes to the same picture as that
        // file.
        assertTrue(read.sameAs(BitmapFactory.decodeFile(files.single().path)))

        click(a, R.id.insta)
        // Without the Instagram package, a not-found dialog appears and no activity starts.
        assertEquals(1, shown(R.string.inst_not_found))
        assertNull(sent())
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = INSTAGRAM_PACKAGE
            applicationInfo = ApplicationInfo().apply { packageName = INSTAGRAM_PACKAGE }
        })
        click(a, R.id.insta)
        val insta = sent()!!
        assertEquals(INSTAGRAM_PACKAGE, insta.`package`)
        assertEquals(uri, insta.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // Once the package is installed, the share goes to it with the same stream and no second
        // not-found dialog appears.
        assertEquals(1, shown(R.string.inst_not_found))
    }

    @Test
    fun effectWatermarkAndSquareOutput() {
        val a = open(120, 80)
        val src = a.resultHolder.result!!
        val plain = a.applyEffect(src)
        // A 120x80 picture comes out as a 120x120 square.
        assertEquals(120 to 120, plain.width to plain.height)
        assertWatermarkTopRight(plain)
        val effect = a.effectsProvider.provide()[0]
        // An effect applied at strength 0 gives the same output as no effect.
        assertTrue(a.applyEffect(src, effect, 0).sameAs(plain))

        // Picking an effect overlays it at full strength: screen blend only brightens.
        a.requireViewById<RecyclerView>(R.id.filtersList).getChildAt(0).performClick()
        val lit = preview(a)
        // Reads the left 60 columns of all 120 rows; the watermark sits at x >= 60.
        val px = IntArray(60 * 120).also { lit.getPixels(it, 0, 60, 0, 0, 60, 120) } // left of the watermark
        assertTrue(px.all { Color.red(it) >= Color.red(base) && Color.blue(it) >= Color.blue(base) })
        assertTrue(px.any { it != base })

        click(a, R.id.removeWatermark)
        assertEquals(View.GONE, a.requireViewById<View>(R.id.removeWatermark).visibility)
        // With the watermark removed, the button is hidden and the output has no marks left. The
        // preview then equals the chosen effect at full strength 255.
        assertTrue(marks(a.applyEffect(src)).isEmpty())
        assertTrue(preview(a).sameAs(a.applyEffect(src, effect, 255)))
    }

    @Test
    fun unchangedPreviewReusesSavedFile() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val a = open()
        click(a, R.id.save)
        waitUntil { shown(R.string.saved) == 1 }
        val first = files.single()
        // The file is deleted behind the activity's back. Saving again with an unchanged preview
        // still reports success but writes nothing, and keeps the old path.
        assertTrue(first.delete())
        click(a, R.id.save)
        waitUntil { shown(R.string.saved) == 2 }
        assertEquals(first, a.currentStateFile)
        assertTrue(files.isEmpty())

        a.showPreview()
        // Showing the preview again clears the remembered file, so the next save writes a new one.
        assertNull(a.currentStateFile)
        click(a, R.id.save)
        waitUntil { shown(R.string.saved) == 3 }
        assertEquals(listOf(a.currentStateFile), files)
    }

    @Test
    fun declinedStorageShowsAskAgainThenSettings() {
        val a = open()
        click(a, R.id.save)
        // With no permission granted, the first declined request leads to a new permission request
        // and the second to the app settings page; no file is written.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, declineAndConfirm(a, R.string.perm_save, true))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, declineAndConfirm(a, R.string.perm_save, false))
        assertTrue(files.isEmpty())
    }
}

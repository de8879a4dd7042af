/*
 * Tests MainActivity's screens and hand-offs under Robolectric: the choose view, camera capture,
 * background tabs, shared images, edit and save hand-offs, the side menu, theme switching and
 * camera permission dialogs. The top-level helpers idle, waitUntil and portrait are used by other
 * tests in the package too. Before capturing, tests set the system property camera.image to a PNG
 * of a 200x200 portrait, and the captured portrait then has that width. ImageProvider answers a
 * content uri with a file path. The camera.image property and CropResult.bitmap outlive a test, so
 * they are cleared after each one.
 */
package com.dalrilin.portal.main

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrilin.portal.App
import com.dalrilin.portal.R
import com.dalrilin.portal.background.BackgroundProvider
import com.dalrilin.portal.gallery.CropActivity
import com.dalrilin.portal.gallery.CropResult
import com.dalrilin.portal.gallery.lib.galleries.Gallery
import com.dalrilin.portal.result.SaveActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * Runs only the tasks already due on the main looper, without moving its clock forward.
 */
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper (and its frames) until [done] holds, for at most 10 s (work runs on Dispatchers.IO and Glide's threads). */
internal fun waitUntil(done: () -> Boolean) {
    // The deadline is wall-clock time because the awaited work runs on real threads.
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Moving the looper 20 ms forward lets delayed tasks and frame callbacks run, and the
        // sleep gives background threads real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }
}

/** A red square on a white backdrop. */
internal fun portrait(size: Int = 200): Bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply {
    // With the default size 200 the red square covers 50 to 150, so (100, 100) is red and (10, 10)
    // is white, which the tests rely on.
    eraseColor(Color.WHITE)
    Canvas(this).drawRect(size / 4f, size / 4f, size * 3 / 4f, size * 3 / 4f, Paint().apply { color = Color.RED })
}

/** Answers the DATA column of any uri with [path], as MediaStore would. */
class ImageProvider : ContentProvider() {
    override fun onCreate() = true
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(path)) }
    override fun getType(u: Uri): String? = null
    override fun insert(u: Uri, v: ContentValues?): Uri? = null
    override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    /**
     * The path sits on the companion so a test can set it before Robolectric creates the provider.
     */
    companion object { var path = "" }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var c: ActivityController<MainActivity>
    /**
     * a reads through the controller each time, so it follows the new instance after a theme
     * recreate.
     */
    private val a get() = c.get()

    @After fun clear() {
        System.clearProperty("camera.image")
        CropResult.bitmap = null
    }

    /**
     * With grant false the camera permission stays ungranted, for the dialog test.
     */
    private fun start(intent: Intent = Intent(app, MainActivity::class.java), grant: Boolean = true) {
        if (grant) shadowOf(app).grantPermissions(CAMERA)
        c = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
    }

    private fun <T : View> v(id: Int): T = a.findViewById<T>(id)!!
    private fun shown(id: Int) = v<View>(id).visibility == View.VISIBLE
    /**
     * Idling after the click makes sure work the click posted has run; root lets the search start
     * inside a container.
     */
    private fun click(id: Int, root: View = a.window.decorView) = root.findViewById<View>(id)!!.performClick().also { idle() }
    private fun bgImage() = v<ImageView>(R.id.backgroundImage).drawable
    private fun bitmap(id: Int) = (v<ImageView>(id).drawable as BitmapDrawable).bitmap
    /**
     * Each call writes a new temporary file holding the default 200x200 portrait.
     */
    private fun png() = tmp.newFile().apply { outputStream().use { portrait().compress(Bitmap.CompressFormat.PNG, 100, it) } }.path
    private fun forResult() = shadowOf(a).nextStartedActivityForResult

    private fun photographed() {
        System.setProperty("camera.image", png())
        start()
        click(R.id.capture)
        waitUntil { shown(R.id.resultContainer) }
    }

    private fun pickItem(list: Int, position: Int) {
        // RecyclerView binds items only after layout, so the test waits until the holder at that
        // position exists.
        waitUntil { v<RecyclerView>(list).findViewHolderForAdapterPosition(position) != null }
        v<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    @Test fun startOpensChooseViewStartsCameraAndShowsAd() {
        start()
        assertSame((app as App).ads, a.ads)
        assertTrue(shown(R.id.toPhoto) && shown(R.id.toGallery) && shown(R.id.capture))
        assertFalse(shown(R.id.bg) || shown(R.id.grayscaleBg) || shown(R.id.resultContainer))
        val logs = ShadowLog.getLogs().map { it.msg }
        // The log must hold "start: BACK", and a "fetch" entry must come before the blank ad is
        // shown.
        assertTrue("start: BACK" in logs)
        val fetch = logs.indexOfFirst { it.startsWith("fetch") }
        assertTrue(fetch >= 0 && logs.indexOfFirst { it.startsWith("show: blank ad") } > fetch)
    }

    @Test fun captureShowsCutOutOverBackgroundAndIsIgnoredWhileMasking() {
        System.setProperty("camera.image", png())
        start()
        // While masking is flagged, a capture is ignored, so after a real 100 ms and an idle
        // neither progress nor result is shown.
        a.viewModel.isCurrentlyMasking = true
        click(R.id.capture)
        Thread.sleep(100)
        idle()
        assertFalse(shown(R.id.progress) || shown(R.id.resultContainer))
        a.viewModel.isCurrentlyMasking = false
        v<View>(R.id.capture).performClick()
        // Running a single task shows the progress indicator before the capture work completes.
        shadowOf(Looper.getMainLooper()).runOneTask()
        assertTrue(shown(R.id.progress))
        waitUntil { shown(R.id.resultContainer) }
        assertFalse(shown(R.id.progress) || shown(R.id.toPhoto) || shown(R.id.capture))
        assertTrue(shown(R.id.bg) && shown(R.id.edit) && shown(R.id.next))
        assertEquals(BottomTab.Tab.BG, v<BottomTab>(R.id.bottomTab).currentTab)
        assertNotNull(bgImage())
        val cut = bitmap(R.id.out_image)
        // The white corner is cut to transparent and the red centre is kept.
        assertEquals(0, Color.alpha(cut.getPixel(10, 10)))
        assertEquals(Color.RED, cut.getPixel(100, 100))
    }

    @Test fun photoTabTakesAPictureToo() {
        System.setProperty("camera.image", png())
        start()
        click(R.id.toPhoto)
        waitUntil { shown(R.id.resultContainer) }
        // The width 200 matches the PNG, so the portrait came from the camera.image file.
        assertEquals(200, a.resultHolder.portrait!!.width)
    }

    @Test fun bgColorAndCustomTabsSetTheBackground() {
        photographed()
        assertTrue(shown(R.id.backgroundList))
        val before = bgImage()
        pickItem(R.id.backgroundList, 1)
        // Picking position 1 sets currentBg to the provider's item 1 and swaps the shown drawable.
        assertEquals(BackgroundProvider().provide()[1], a.currentBg)
        assertNotSame(before, bgImage())

        click(R.id.colorBg)
        assertTrue(shown(R.id.backgroundColorList) && !shown(R.id.backgroundList))
        pickItem(R.id.backgroundColorList, 2)
        val color = BackgroundProvider().provideColors(a.resources)[2]
        assertEquals(color, a.currentColor)
        // The colour tab shows the picked colour as a ColorDrawable.
        assertEquals(color, (bgImage() as ColorDrawable).color)

        click(R.id.customBg)
        click(R.id.customGallery, v(R.id.galleryCustom))
        val pick = forResult()
        assertEquals(Gallery::class.java.name, pick.intent.component!!.className)
        assertEquals(GALLERY_REQ_CODE, pick.requestCode)
        // The result carries a PNG path under "result", as Gallery returns one, and the background
        // then shows its red centre.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("result", png()))
        idle()
        assertEquals(Color.RED, bitmap(R.id.backgroundImage).getPixel(100, 100))
    }

    @Test fun blurGrayscaleAndBackTabs() {
        photographed()
        click(R.id.blurBg)
        assertTrue(shown(R.id.blurSize))
        // Copying keeps a snapshot of the first blur to compare against later.
        val blurred = bitmap(R.id.backgroundImage).copy(Bitmap.Config.ARGB_8888, false)
        assertFalse(blurred.sameAs(a.resultHolder.portrait))
        // Setting progress in code reaches the bar's listener, and the background changes.
        v<SeekBar>(R.id.blurSeek).progress = 20
        assertFalse(bitmap(R.id.backgroundImage).sameAs(blurred))

        click(R.id.grayscaleBg)
        val grey = bitmap(R.id.backgroundImage).getPixel(100, 100)
        // A grey pixel has equal channels strictly between 0 and 255.
        assertTrue(Color.red(grey) in 1..254 && Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey))
        // Back on blur, the background is blurred as much as on the first visit.
        click(R.id.blurBg)
        assertTrue(bitmap(R.id.backgroundImage).sameAs(blurred))

        // Back in the bottom tab returns to the choose view.
        click(R.id.back, v(R.id.bottomTab))
        assertTrue(shown(R.id.toPhoto) && shown(R.id.capture))
        assertFalse(shown(R.id.resultContainer) || shown(R.id.bg))
    }

    @Test fun handedInImageIsCroppedThenMasked() {
        ImageProvider.path = png()
        Robolectric.buildContentProvider(ImageProvider::class.java).create("test.images")
        // A shared image arrives as ACTION_SEND with a content uri in EXTRA_STREAM, which
        // ImageProvider resolves to the PNG's path.
        start(Intent(app, MainActivity::class.java).setAction(Intent.ACTION_SEND).setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://test.images/1")))
        val crop = forResult()
        assertEquals(CropActivity::class.java.name, crop.intent.component!!.className)
        // Main decodes the shared picture into CropResult.bitmap at full size before it starts
        // cropping.
        assertEquals(200, CropResult.bitmap!!.width)
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null)
        waitUntil { shown(R.id.resultContainer) }
        assertEquals(0, Color.alpha(bitmap(R.id.out_image).getPixel(10, 10)))
    }

    @Test fun editReappliesMaskAndNextHandsSquareToSave() {
        photographed()
        click(R.id.edit)
        val edit = forResult()
        assertEquals(EditActivity::class.java.name, edit.intent.component!!.className)
        assertEquals(EDIT_REQ_CODE, edit.requestCode)
        val p = a.resultHolder.portrait!!
        // An all-red mask the size of the portrait stands in for the edit's output; after the
        // cancelled result, main reapplies it and the centre becomes transparent.
        a.resultHolder.mask = Bitmap.createBitmap(p.width, p.height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        shadowOf(a).receiveResult(edit.intent, Activity.RESULT_CANCELED, null)
        waitUntil { Color.alpha(bitmap(R.id.out_image).getPixel(100, 100)) == 0 }

        // Next makes a square result whose side equals the result container's width and starts
        // SaveActivity.
        click(R.id.next)
        val w = v<View>(R.id.resultContainer).width
        assertTrue(w > 0)
        assertEquals(listOf(w, w), a.resultHolder.result!!.run { listOf(width, height) })
        assertEquals(SaveActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test fun sideMenuItemsAndThemeSwitch() {
        start()
        click(R.id.menu)
        assertTrue(shown(R.id.sideMenu))
        val menu = v<View>(R.id.sideMenu)
        // Clicks an item inside the menu and returns the intent it started.
        fun item(id: Int): Intent = click(id, menu).let { shadowOf(a).nextStartedActivity }
        item(R.id.rate).run { assertEquals(Intent.ACTION_VIEW, action); assertEquals("market://details?id=com.dalrilin.portal", dataString) }
        item(R.id.privacy).run { assertEquals(Intent.ACTION_VIEW, action); assertEquals(a.getString(R.string.privacy_url), dataString) }
        item(R.id.invite).run {
            assertEquals(Intent.ACTION_CHOOSER, action)
            val text = getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            assertTrue(text.endsWith("https://play.google.com/store/apps/details?id=com.dalrilin.portal"))
        }
        item(R.id.contact).run { assertEquals(Intent.ACTION_SENDTO, action); assertEquals("mailto:" + a.getString(R.string.contact_email), dataString) }
        click(R.id.back, menu)
        assertFalse(shown(R.id.sideMenu))

        // Each switch stores the next theme id in prefs and gives a new activity; the looper clock
        // moves 400 ms on before the check.
        for (theme in listOf(R.style.DarkTheme, R.style.LightTheme)) {
            val old = a
            click(R.id.themeSwitch, v(R.id.sideMenu))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            assertEquals(theme, a.prefs.themeId)
            assertNotSame(old, a)
        }
    }

    @Test fun refusedCameraPermissionDialogs() {
        // Starts without the permission, answers the last request with a denial, checks the camera
        // message and presses the dialog's right button.
        fun refuse(rationale: Boolean): Any {
            shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(CAMERA, rationale)
            start(grant = false)
            val request = shadowOf(a).lastRequestedPermission
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            idle()
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(a.getString(R.string.perm_camera), dialog.findViewById<TextView>(R.id.custom_dialog_message)!!.text.toString())
            dialog.findViewById<View>(R.id.custom_dialog_right_button)!!.performClick()
            idle()
            return request
        }
        // Drains every remaining started intent and keeps only the app-settings ones.
        fun settings() = generateSequence { shadowOf(a).nextStartedActivity }.filter { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }.toList()
        // With a rationale, pressing OK asks again, so a new request replaces the old one and no
        // settings screen opens.
        val asked = refuse(true)
        assertNotSame(asked, shadowOf(a).lastRequestedPermission)
        assertEquals(0, settings().size)
        // Without a rationale, pressing OK opens this package's app-details settings exactly once.
        refuse(false)
        assertEquals("package:com.dalrilin.portal", settings().single().dataString)
    }
}

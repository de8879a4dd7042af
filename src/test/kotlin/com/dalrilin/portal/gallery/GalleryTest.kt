/*
 * Drives the gallery flow under Robolectric by building each activity by hand and passing every
 * activity's result to the one that started it. MediaStoreStandIn is registered under the "media"
 * authority and answers image queries with rows from its companion list. png() writes pictures
 * into temporary folders, and the test sets those rows before a gallery is built. One test goes
 * from the main screen through the album list, the picture grid and cropping to the masked result.
 * The other covers an empty library and refused storage access, using declineAndConfirm to answer
 * each permission dialog.
 */
package com.dalrilin.portal.gallery

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore.Images.Media
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrilin.portal.R
import com.dalrilin.portal.gallery.lib.fragments.ImageFragment
import com.dalrilin.portal.gallery.lib.galleries.Gallery
import com.dalrilin.portal.gallery.lib.galleries.OpenGallery
import com.dalrilin.portal.main.MainActivity
import com.dalrilin.portal.main.waitUntil
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Declines [a]'s pending permission request, as may be asked [again] or for good, checks the
 * dialog shows [message], presses its OK and returns the action of what [a] started then.
 */
fun declineAndConfirm(a: Activity, message: Int, again: Boolean): String? {
    // The permission request shows up as a started activity, so it is taken off the
    // started-activity queue here.
    val req = shadowOf(a).nextStartedActivity
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, req.action)
    // The rationale flag picks which dialog follows: true means it may be asked again, false means
    // it was refused for good.
    req.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        .forEach { shadowOf(a.packageManager).setShouldShowRequestPermissionRationale(it, again) }
    shadowOf(a).receiveResult(req, Activity.RESULT_OK,
        Intent(req).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(-1))) // denied
    waitUntil { true }
    // The latest dialog is the one the activity opened in answer to the refusal.
    val d = ShadowDialog.getLatestDialog()
    assertEquals(a.getString(message), d.requireViewById<TextView>(R.id.custom_dialog_message).text)
    d.requireViewById<View>(R.id.custom_dialog_right_button).performClick()
    // Peeking leaves the started intent queued, so a repeated permission request is still there
    // for the next call to consume.
    return shadowOf(a).peekNextStartedActivity()?.action
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()

    /** MediaStore's images table: DATA and BUCKET_DISPLAY_NAME of [rows]. */
    class MediaStoreStandIn : ContentProvider() {
        override fun onCreate() = true
        // Only the external images uri gets rows. Any other uri gets an empty cursor with the same
        // two columns, and projection, selection and sort order are ignored.
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(Media.DATA, Media.BUCKET_DISPLAY_NAME))
                .apply { if (uri == Media.EXTERNAL_CONTENT_URI) rows.forEach { addRow(it) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, v: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        // The rows live on the companion because Robolectric creates the provider instance, and
        // tests must set them before the gallery queries.
        companion object { var rows = listOf<Array<String>>() }
    }

    @Before fun media() {
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
    }

    /** A white 80x80 picture with a centred 40x40 square of [color], in folder [dir]. */
    private fun png(dir: String, color: Int) = File(tmp.newFolder(dir), "p.png").apply {
        val b = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        for (x in 20 until 60) for (y in 20 until 60) b.setPixel(x, y, color)
        outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path

    /**
     * By default the intent carries a title, and with recreate the activity is torn down and
     * rebuilt before it is returned.
     */
    private fun gallery(intent: Intent = Intent().putExtra("title", "t"), recreate: Boolean = false) =
        Robolectric.buildActivity(Gallery::class.java, intent).setup().apply { if (recreate) recreate() }.get()
            .also { waitUntil { true } }

    /**
     * Only child views the RecyclerView has laid out are returned, not every adapter item.
     */
    private fun cells(a: Activity, id: Int) = a.requireViewById<RecyclerView>(id).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }

    @Test
    fun galleryPhotoIsCroppedMaskedAndShown() {
        // Each picture is 80x80 with its square covering pixels 20 to 59, so pixel (40, 40) lies
        // inside the colour.
        val blue = png("B", Color.BLUE)
        MediaStoreStandIn.rows = listOf(arrayOf(png("A", Color.RED), "A"), arrayOf(blue, "B"))
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE)
        // CropResult.bitmap is process-wide, so it is cleared to make the later check see only
        // this flow's bitmap.
        CropResult.bitmap = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.requireViewById<View>(R.id.toGallery).performClick()
        // Main starts Gallery for a result, and that intent builds the gallery activity and later
        // carries its result back.
        val toGallery = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Gallery::class.java.name, toGallery.component?.className)
        assertEquals(app.getString(R.string.gallery_title), toGallery.getStringExtra("title"))

        val gallery = gallery(toGallery)
        val albums = cells(gallery, R.id.albumList)
        // Each album cell shows its folder name with the number of pictures in brackets.
        assertEquals(listOf("A (1)", "B (1)"), albums.map { it.requireViewById<TextView>(R.id.albumName).text.toString() })
        // Clicking album B puts its single path into ImageFragment.imagesList and starts
        // OpenGallery for a result.
        albums[1].performClick()
        assertEquals(listOf(blue), ImageFragment.imagesList)
        val toOpen = shadowOf(gallery).nextStartedActivityForResult.intent
        val open = Robolectric.buildActivity(OpenGallery::class.java, toOpen).setup().get()
        // OpenGallery fills its grid off the main thread, so the test waits for cells.
        waitUntil { cells(open, R.id.recyclerView).isNotEmpty() }
        cells(open, R.id.recyclerView)[0].performClick()
        assertEquals(blue, shadowOf(open).resultIntent.getStringExtra("image"))

        // The gallery passes the chosen path on under "result" and finishes.
        shadowOf(gallery).receiveResult(toOpen, shadowOf(open).resultCode, shadowOf(open).resultIntent)
        assertTrue(gallery.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).resultCode)
        assertEquals(blue, shadowOf(gallery).resultIntent.getStringExtra("result"))

        // From the path main decodes the picture into CropResult.bitmap before starting
        // CropActivity, so the centre pixel can be checked at once.
        shadowOf(main).receiveResult(toGallery, Activity.RESULT_OK, shadowOf(gallery).resultIntent)
        val toCrop = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(CropActivity::class.java.name, toCrop.component?.className)
        assertEquals(Color.BLUE, CropResult.bitmap!!.getPixel(40, 40))
        val crop = Robolectric.buildActivity(CropActivity::class.java, toCrop).setup().get()
        // The save button is pressed only after the filtered preview has a drawable.
        waitUntil { crop.requireViewById<ImageView>(R.id.out_image_filtered).drawable != null }
        crop.requireViewById<View>(R.id.save).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)

        // The crop result comes with no data intent, and main masks the picture and shows the
        // cut-out.
        shadowOf(main).receiveResult(toCrop, Activity.RESULT_OK, null)
        val out = main.requireViewById<ImageView>(R.id.out_image)
        waitUntil { (out.drawable as? BitmapDrawable)?.bitmap != null }
        // The white backdrop is cut away, the blue square stays.
        val shown = (out.drawable as BitmapDrawable).bitmap
        assertEquals(0, Color.alpha(shown.getPixel(1, 1)))
        assertEquals(Color.BLUE, shown.getPixel(shown.width / 2, shown.height / 2))
        // Once a result is shown, the background view appears and the gallery button is hidden.
        assertEquals(View.VISIBLE, main.requireViewById<View>(R.id.bg).visibility)
        assertEquals(View.GONE, main.requireViewById<View>(R.id.toGallery).visibility)
    }

    @Test
    fun noImagesOrDeclinedStorage() {
        MediaStoreStandIn.rows = emptyList()
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        // Recreated, as on rotation, it still holds one album list.
        val empty = gallery(recreate = true)
        // Exactly one ImageFragment after recreation shows rebuilding does not stack a second
        // album list.
        assertEquals(1, empty.supportFragmentManager.fragments.count { it is ImageFragment })
        assertTrue(cells(empty, R.id.albumList).isEmpty())
        assertEquals(View.VISIBLE, empty.requireViewById<View>(R.id.noImages).visibility)

        MediaStoreStandIn.rows = listOf(arrayOf(png("A", Color.RED), "A"))
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE)
        val g = gallery()
        // Denied: OK asks once more. Denied for good: OK opens the app's settings.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, declineAndConfirm(g, R.string.perm_gallery, true))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, declineAndConfirm(g, R.string.perm_gallery, false))
        // After both refusals no albums are listed, even though a row exists.
        assertTrue(cells(g, R.id.albumList).isEmpty())
    }
}

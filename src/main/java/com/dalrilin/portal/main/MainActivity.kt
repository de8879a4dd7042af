/*
 * Runs the portrait flow on one screen. A camera shot or a cropped gallery image is scaled down
 * and handed to the view model, whose three LiveData are observed through objects built with this
 * activity. photoPreprocessed stores the portrait in ResultHolder and asks for a mask. showResult
 * shows the cut-out and switches from the camera view to the result view; toChooseView switches
 * back. ResultHolder also carries the mask and final image to the edit and save screens, and
 * onActivityResult routes the gallery, crop and edit returns by request code.
 */
package com.dalrilin.portal.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrilin.portal.Ads
import com.dalrilin.portal.R
import com.dalrilin.portal.RemoteConfig
import com.dalrilin.portal.ResultHolder
import com.dalrilin.portal.SideMenu
import com.dalrilin.portal.background.Background
import com.dalrilin.portal.background.BackgroundProvider
import com.dalrilin.portal.background.BgAdapter
import com.dalrilin.portal.background.ColorAdapter
import com.dalrilin.portal.base.BaseActivity
import com.dalrilin.portal.dialog.showDialog
import com.dalrilin.portal.gallery.CropActivity
import com.dalrilin.portal.gallery.CropResult
import com.dalrilin.portal.gallery.ExifUtil
import com.dalrilin.portal.gallery.lib.galleries.Gallery
import com.dalrilin.portal.result.SaveActivity
import com.dalrilin.portal.util.AnalyticTracker
import com.dalrilin.portal.util.decodeSampledBitmapFromFile
import com.dalrilin.portal.util.pathFromUri
import com.dalrilin.portal.util.scaleDownToMax
import com.github.florent37.runtimepermission.kotlin.askPermission
import io.alterac.blurkit.BlurKit
import io.fotoapparat.Fotoapparat
import io.fotoapparat.characteristic.LensPosition
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter
import kotlinx.android.synthetic.main.activity_main.*
import org.koin.android.viewmodel.ext.android.viewModel
import org.koin.core.parameter.emptyParameterDefinition

/**
 * Request code for Gallery; its result carries the chosen path in the "result" extra.
 */
const val GALLERY_REQ_CODE = 100
/**
 * Request code for CropActivity; the cropped image comes back in CropResult.bitmap, not in the
 * intent.
 */
const val CROP_REQ_CODE = 15
/**
 * EditActivity sets no result, so the mask is applied again on any return with this code.
 */
const val EDIT_REQ_CODE = 16

/**
 * These values tell which entry point asked for a gallery image. FROM_TAB is passed on selecting
 * the gallery tab.
 */
const val FROM_TAB = 0
/**
 * The picked image becomes the background directly, without cropping or masking.
 */
const val FROM_CUSTOM_BG = 1
/**
 * An image shared into the app with ACTION_SEND; it is cropped and masked like a portrait from the
 * tab.
 */
const val FROM_CUSTOM_INTENT = 2

/**
 * Launcher screen: camera preview and capture in the choose view, then the cut-out over a
 * background chosen with the bottom tabs, with edit and next on to the save screen.
 */
class MainActivity : BaseActivity() {

    val viewModel by viewModel<MainViewModel>()

    /**
     * The resolver is passed to lazy as its initializer, so it runs once, on the first read of
     * ads; the three properties below work the same way.
     */
    @Suppress("UNCHECKED_CAST")
    val ads: Ads by lazy(AdsResolver(this, "", null, emptyParameterDefinition()) as () -> Ads)

    @Suppress("UNCHECKED_CAST")
    val tracker: AnalyticTracker by lazy(AnalyticTrackerResolver(this, "", null, emptyParameterDefinition()) as () -> AnalyticTracker)

    @Suppress("UNCHECKED_CAST")
    val backgroundProvider: BackgroundProvider by lazy(BackgroundProviderResolver(this, "", null, emptyParameterDefinition()) as () -> BackgroundProvider)

    @Suppress("UNCHECKED_CAST")
    val resultHolder: ResultHolder by lazy(ResultHolderResolver(this, "", null, emptyParameterDefinition()) as () -> ResultHolder)

    /**
     * Null until onCreate. It is started in onStart only once camera permission is held, and
     * stopped in onStop.
     */
    var fotoapparat: Fotoapparat? = null
    /**
     * Chooses the lens when the camera is built and on each switch, and is passed to
     * preprocessImage with every camera shot.
     */
    var facingFront = false
    /**
     * Set by the background list, or to the first provided background when the first result is
     * shown.
     */
    var currentBg: Background? = null
    var currentColor: Int? = null
    var grayscaleGpuImage: GPUImage? = null

    /**
     * Which entry point asked for the gallery image that comes back next (FROM_TAB and the like).
     */
    private var galleryFrom = FROM_TAB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The camera is created here but not started; starting waits for the permission check in
        // onStart.
        fotoapparat = Fotoapparat(this, camera, if (facingFront) LensPosition.FRONT else LensPosition.BACK, CameraErrorListener)
        grayscaleGpuImage = GPUImage(this).apply { setFilter(GPUImageGrayscaleFilter()) }

        viewModel.maskBitmapData.observe(this, MaskObserverFactory(this)())
        viewModel.resultBitmapData.observe(this, ResultObserverProvider(this)())
        viewModel.rotateBitmapData.observe(this, RotateAfterPhotoObserverProvider(this)())

        bottomTab.itemClickListener = TabSelectListener(this)
        capture.setOnClickListener(CaptureClickListener(this))
        switchCamera.setOnClickListener {
            facingFront = !facingFront
            // The lens is switched on the existing camera object, without building a new one.
            fotoapparat?.switchTo(if (facingFront) LensPosition.FRONT else LensPosition.BACK)
        }
        // Zoom on the cut-out is capped at 4×.
        out_image.controller.settings.disableBounds().setMaxZoom(4f)

        backgroundList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Picking a background remembers it and shows its drawable behind the cut-out.
        backgroundList.adapter = BgAdapter(backgroundProvider.provide()) {
            currentBg = it
            backgroundImage.setImageResource(it.resId)
        }
        backgroundColorList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Picking a colour remembers it and shows it as a flat ColorDrawable in the same
        // background view.
        backgroundColorList.adapter = ColorAdapter(backgroundProvider.provideColors(resources)) {
            currentColor = it
            backgroundImage.setImageDrawable(ColorDrawable(it))
        }
        customGallery.setOnClickListener { getImageFromGallery(FROM_CUSTOM_BG) }
        blurSeek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress starts at 0, so the radius is one more than it: progress 0 gives radius
                // 1, and progress 24 gives 25.
                blurBackground(progress + 1)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        edit.setOnClickListener {
            // The result code is ignored; onActivityResult reapplies the mask on any return with
            // this code.
            startActivityForResult(Intent(this, EditActivity::class.java), EDIT_REQ_CODE)
        }
        next.setOnClickListener { toSave() }

        menu.setOnClickListener { sideMenu.visibility = View.VISIBLE }
        sideMenu.setTheme(prefs.themeId == R.style.DarkTheme)
        sideMenu.listener = ::onMenuItem
        // Flips the stored theme between dark and light, then recreates the activity so the new
        // theme takes effect.
        sideMenu.themeListener = { _, _ ->
            prefs.themeId = if (prefs.themeId == R.style.DarkTheme) R.style.LightTheme else R.style.DarkTheme
            recreate()
        }

        // Runs on every create and recreate, so a theme switch returns to the camera view even if
        // a result was showing.
        toChooseView()

        // A recreate (theme switch) brings a saved state: the ad and the handed-in image are not
        // repeated then.
        if (savedInstanceState == null) {
            RemoteConfig.fetch {
                if (RemoteConfig.adsOnStart) ads.show()
            }
            // Only a shared image with a resolvable path is used; if pathFromUri gives null,
            // nothing happens.
            if (intent?.action == Intent.ACTION_SEND && intent.type?.startsWith("image/") == true) {
                pathFromUri(intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))?.let {
                    imageChosen(it, FROM_CUSTOM_INTENT)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Checked on every onStart, so the camera starts again each time the screen returns once
        // permission is held.
        askPermission(Manifest.permission.CAMERA) {
            fotoapparat?.start()
        }.onDeclined { e ->
            if (e.hasDenied()) {
                showDialog(R.string.perm_camera, AskAgainDialogBuilder(e))
            }
            if (e.hasForeverDenied()) {
                showDialog(R.string.perm_camera, GoToSettingsDialogBuilder(e))
            }
        }
    }

    override fun onStop() {
        // Stopped before super.onStop so the camera is released whenever this screen is hidden.
        fotoapparat?.stop()
        super.onStop()
    }

    /**
     * The hardware camera key takes a picture in the choose view, like the capture button.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only while no result is shown, which means only in the camera view.
        if (keyCode == KeyEvent.KEYCODE_CAMERA && resultContainer.visibility != View.VISIBLE) {
            PhotoCaptureHandler(this)()
            return true
        }
        // Other keys, and the camera key while a result shows, keep the default handling.
        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        when {
            // Back first closes the side menu, then leaves the result for the camera view, and
            // only then leaves the activity.
            sideMenu.visibility == View.VISIBLE -> sideMenu.visibility = View.GONE
            resultContainer.visibility == View.VISIBLE -> toChooseView()
            else -> super.onBackPressed()
        }
    }

    fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    /**
     * A camera photo from the PHOTO tab: null does nothing.
     */
    fun photoAvailable(bitmap: Bitmap?) {
        bitmap ?: return
        showProgress()
        // Camera shots pass the lens side along with the scaled bitmap; the crop path in
        // onActivityResult passes only the bitmap.
        viewModel.preprocessImage(bitmap.scaleDownToMax(), 0f, facingFront)
    }

    /**
     * The square portrait replaces everything held for the previous one, then its mask is made.
     */
    fun photoPreprocessed(bitmap: Bitmap) {
        resultHolder.clear()
        resultHolder.portrait = bitmap
        viewModel.getMask(bitmap)
    }

    /**
     * A fresh cut-out switches to the background view on BG (the first background until one is
     * picked); a cut-out coming back from edit keeps the background and tab as they are.
     */
    fun showResult(bitmap: Bitmap) {
        out_image.setImageBitmap(bitmap)
        progress.visibility = View.GONE
        if (resultContainer.visibility != View.VISIBLE) {
            resultContainer.visibility = View.VISIBLE
            capture.visibility = View.GONE
            switchCamera.visibility = View.GONE
            edit.visibility = View.VISIBLE
            next.visibility = View.VISIBLE
            // firstOrNull leaves currentBg null when the provider has no backgrounds.
            if (currentBg == null) currentBg = backgroundProvider.provide().firstOrNull()
            bottomTab.toBackgroundView()
            bottomTab.selectItem(BottomTab.Tab.BG)
        }
    }

    fun getImageFromGallery(from: Int) {
        // Stored before launching, because the result comes back later in onActivityResult with
        // only a path.
        galleryFrom = from
        startActivityForResult(
            Intent(this, Gallery::class.java).putExtra("title", getString(R.string.gallery_title)),
            GALLERY_REQ_CODE
        )
    }

    /**
     * Back to the camera: the choose tabs, no panels, no result, no tab selected.
     */
    fun toChooseView() {
        bottomTab.toChooseView()
        backgroundList.visibility = View.GONE
        backgroundColorList.visibility = View.GONE
        galleryCustom.visibility = View.GONE
        blurSize.visibility = View.GONE
        out_image.setImageBitmap(null)
        backgroundImage.setImageDrawable(null)
        resultContainer.visibility = View.GONE
        edit.visibility = View.GONE
        next.visibility = View.GONE
        capture.visibility = View.VISIBLE
        switchCamera.visibility = View.VISIBLE
        bottomTab.selectItem(BottomTab.Tab.NONE, false)
        // The view model's tab is reset together with the bar, so both agree on NONE.
        viewModel.currentTab = BottomTab.Tab.NONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handled before the RESULT_OK check, so any return from edit redraws the cut-out from
        // ResultHolder's portrait and mask.
        if (requestCode == EDIT_REQ_CODE) {
            viewModel.applyMask(resultHolder.portrait, resultHolder.mask)
            return
        }
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // galleryFrom tells imageChosen whether the pick is a background or a portrait.
            GALLERY_REQ_CODE -> data?.getStringExtra("result")?.let { imageChosen(it, galleryFrom) }
            // A null CropResult.bitmap does nothing, and the progress view stays hidden.
            CROP_REQ_CODE -> CropResult.bitmap?.let {
                showProgress()
                viewModel.preprocessImage(it.scaleDownToMax())
            }
        }
    }

    /**
     * A custom background is shown at once; any other image is cropped first, then masked.
     */
    private fun imageChosen(path: String, from: Int) {
        // Decoded with sampling, then turned upright from its EXIF data; a null result ends here
        // with nothing shown.
        val bitmap = ExifUtil.rotateBitmap(path, decodeSampledBitmapFromFile(path)) ?: return
        if (from == FROM_CUSTOM_BG) {
            backgroundImage.setImageBitmap(bitmap)
        } else {
            // The bitmap travels through CropResult rather than the intent, and CROP_REQ_CODE
            // brings the cropped one back in onActivityResult.
            CropResult.bitmap = bitmap
            startActivityForResult(Intent(this, CropActivity::class.java), CROP_REQ_CODE)
        }
    }

    /**
     * The radius is applied to a fresh copy of the portrait each time, so it does not add up.
     */
    private fun blurBackground(radius: Int) {
        // The portrait itself is blurred into the background view, replacing any chosen background
        // or colour; without a portrait nothing changes.
        resultHolder.portrait?.let {
            backgroundImage.setImageBitmap(BlurKit.getInstance().blur(it.copy(Bitmap.Config.ARGB_8888, true), radius))
        }
    }

    /**
     * The square as the user sees it, background and placed cut-out, goes to the save screen.
     */
    private fun toSave() {
        // Before layout the container has zero size, and createBitmap rejects zero dimensions.
        if (resultContainer.width == 0 || resultContainer.height == 0) return
        val bitmap = Bitmap.createBitmap(resultContainer.width, resultContainer.height, Bitmap.Config.ARGB_8888)
        // draw renders the container and its children as they currently stand, including the
        // cut-out's pan and zoom.
        resultContainer.draw(Canvas(bitmap))
        resultHolder.result = bitmap
        startActivity(Intent(this, SaveActivity::class.java))
    }

    private fun onMenuItem(type: SideMenu.Type) {
        // Used only in the invite text.
        val storeLink = "https://play.google.com/store/apps/details?id=$packageName"
        when (type) {
            // RATE opens this app's page in the store app through the market scheme.
            SideMenu.Type.RATE -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            SideMenu.Type.PRIVACY -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_url))))
            SideMenu.Type.INVITE -> startActivity(Intent.createChooser(
                Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_text) + " " + storeLink),
                getString(R.string.share_to)
            ))
            SideMenu.Type.CONTACT -> startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_email))))
            // BACK only hides the menu again.
            SideMenu.Type.BACK -> sideMenu.visibility = View.GONE
        }
    }
}

/*
 * Renders the final photo with an optional light overlay and a watermark, then saves it, shares it
 * or sends it to Instagram. A preview is drawn from resultHolder.result whenever an effect is
 * picked or the opacity bar is released. Saving renders again with the same settings and hands the
 * bitmap to SaveViewModel, whose LiveData calls back into fileSaved through SaveFileObserver.
 * currentStateFile caches the last saved file so repeated taps reuse it, and each preview redraw
 * clears it so a changed image is written again.
 */
package com.dalrilin.portal.result

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar

import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.github.florent37.runtimepermission.kotlin.askPermission
import com.dalrilin.portal.Ads
import com.dalrilin.portal.R
import com.dalrilin.portal.RemoteConfig
import com.dalrilin.portal.ResultHolder
import com.dalrilin.portal.WATERMARK_SIZE
import com.dalrilin.portal.base.BaseActivity
import com.dalrilin.portal.dialog.showDialog
import com.dalrilin.portal.main.AskAgainDialogBuilder
import com.dalrilin.portal.main.GoToSettingsDialogBuilder
import com.dalrilin.portal.util.AnalyticTracker
import com.dalrilin.portal.util.cropToSquare
import com.dalrilin.portal.util.scaleDown
import com.dalrilin.portal.util.scaleDownToMax
import com.dalrilin.portal.util.dp2px
import com.dalrilin.portal.util.getScreenWidthPx

import java.io.File

import kotlinx.android.synthetic.main.activity_save.*

import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Used both to check that Instagram is installed and to target the share intent at it.
 */
const val INSTAGRAM_PACKAGE = "com.instagram.android"

class SaveActivity : BaseActivity() {
    val viewModel by viewModel<SaveViewModel>()
    val resultHolder: ResultHolder by inject()
    val effectsProvider: EffectsProvider by inject()
    val ads: Ads by inject()
    val tracker: AnalyticTracker by inject()
    val saveFileObserver: Observer<SaveInfo> by lazy {
        SaveFileObserver(this)
    }

    /**
     * Effect last tapped in the list; null means no overlay is drawn.
     */
    var currentEffect: Effect? = null
    /**
     * File written for the current preview state, or null once the preview has been redrawn since
     * the last save.
     */
    var currentStateFile: File? = null
    var adapter : EffectAdapter? = null
    /**
     * Keeps effect_selected from being tracked more than once per activity instance.
     */
    private var effectTracked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        setContentView(R.layout.activity_save)
        // Registered with this activity as lifecycle owner, so finished saves reach fileSaved only
        // while the activity is active.
        viewModel.saveFileData.observe(this, saveFileObserver)

        // First preview has no effect, so only the source and the watermark (if not removed) are
        // drawn.
        showPreview()

        alphaEffect.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // Redraws only when the drag ends, because each redraw decodes and composites
            // full-size bitmaps on the main thread.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                showPreview(currentEffect, seekBar?.progress)
            }
        })

        // The flag is set right after the dialog is shown, so the prompt appears at most once even
        // if it is dismissed.
        if (!prefs.leftReview) {
            showDialog(R.string.leave_review, LeaveReviewAction(this))
            prefs.leftReview = true
        }

        // A tap selects the effect, resets opacity to 255 (full paint alpha), refreshes every item
        // so the old selection dims, and redraws the preview.
        adapter = EffectAdapter(effectsProvider.provide()) {
            currentEffect = it
            adapter?.current = it
            adapter?.notifyDataSetChanged()
            alphaEffect.progress = 255

            showPreview(currentEffect, alphaEffect.progress)
            if (!effectTracked) {
                tracker.trackEvent("effect_selected")
                effectTracked = true
            }
        }

        filtersList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        filtersList.adapter = adapter

        save.setOnClickListener {
            tracker.trackEvent("save_picture")
            savePicture()
        }

        insta.setOnClickListener {
            tracker.trackEvent("save_picture_insta")
            savePicture(Save.INSTA)
        }

        share.setOnClickListener {
            tracker.trackEvent("share_picture")
            savePicture(Save.SHARE)
        }

        back.setOnClickListener {
            finish()
        }

        // Place the remove-watermark button over the watermark drawn in the top-right corner
        val imageViewParams = removeWatermark.layoutParams as FrameLayout.LayoutParams
        // Example: if size is 200 px and 5 dp is 10 px, the top margin is 130 and the end margin
        // 190, which places the button at the watermark's lower-left area.
        val size: Int = (WATERMARK_SIZE * getScreenWidthPx()).toInt()
        val bottomMargin = (size * 0.7).toInt() - dp2px(5)
        val endMargin = size - dp2px(5)
        imageViewParams.setMargins(0, bottomMargin, 0, 0)
        imageViewParams.marginEnd = endMargin
        removeWatermark.layoutParams = imageViewParams

        removeWatermark.setOnClickListener(RemoveWatermarkClick(this))

        // Hides the button when the view model already reports the watermark as removed.
        if (viewModel.isWatermarkDeleted) removeWatermark.visibility = View.GONE
    }

    /**
     * Does nothing when there is no result bitmap, and leaves currentStateFile as it is in that
     * case.
     */
    fun showPreview(effect: Effect? = null, alpha: Int? = 0) {
        resultHolder.result?.let {
            out_image_filtered.setImageBitmap(applyEffect(it, effect, alpha))
            currentStateFile = null
        }
    }

    /**
     * Returns a new square ARGB bitmap whose side equals the source width. The source is scaled
     * into the full square. The effect is blended with the given paint alpha, where null counts as
     * 0. The watermark is then drawn, so it always sits on top of the overlay. The source bitmap
     * itself is not changed.
     */
    fun applyEffect(source: Bitmap, effect:Effect? = null, alpha:Int? = 0): Bitmap {
        val fullSize = source.width

        val targetBitmap = Bitmap.createBitmap(fullSize, fullSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(targetBitmap)

        val side = fullSize.toFloat()
        val canvasBounds = RectF(0f, 0f, side, side)
        canvas.drawBitmap(source, null, canvasBounds, null)

        effect?.let {
            val overlayPaint: Paint = Paint()
            // SCREEN blending only lightens pixels, so the overlay adds light without darkening
            // the photo.
            overlayPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
            overlayPaint.alpha = alpha ?: 0

            var overlay = BitmapFactory.decodeResource(resources, it.res)

            // Cropping to a square first keeps the overlay from being stretched when it is drawn
            // into the square bounds.
            overlay = overlay.cropToSquare()

            canvas.drawBitmap(overlay.scaleDown(fullSize), null, canvasBounds, overlayPaint)
        }

        if (!viewModel.isWatermarkDeleted) {
            var watermark = BitmapFactory.decodeResource(resources, R.drawable.watermark)
            // The watermark's largest side is limited to WATERMARK_SIZE times the image side, so
            // it scales with the output resolution.
            val watermarkMaxSize = (WATERMARK_SIZE * fullSize).toInt()
            watermark = watermark.scaleDownToMax(watermarkMaxSize)
            // The right edge is at the side and the top at 0, so the watermark stays in the
            // top-right corner whatever its scaled size.
            val position = RectF(side - watermark.width, 0f, side, watermark.height.toFloat())
            canvas.drawBitmap(watermark, null, position, null)
        }
        return targetBitmap
    }

    private fun savePicture(type: Save = Save.SAVE) {
        // Reuses a file saved from the unchanged preview, skipping the permission request and the
        // re-encoding.
        val stateFile = currentStateFile
        if (stateFile != null) {
            fileSaved(SaveInfo(stateFile, type))
            return
        }

        // With no portrait in the holder, the tap is ignored without feedback.
        if (resultHolder.portrait == null) return

        askPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) {
            resultHolder.result?.let {
                // Renders again at save time with the current effect and seek bar value, so the
                // saved file matches the preview.
                viewModel.save(applyEffect(it, currentEffect, alphaEffect.progress), type)
            }
        }.onDeclined { e ->
            if (e.hasDenied()) {
                showDialog(R.string.perm_save, AskAgainDialogBuilder(e))
            }

            // This check is independent of the previous one, so each matching denial state shows
            // its own dialog.
            if (e.hasForeverDenied()) {
                showDialog(R.string.perm_save, GoToSettingsDialogBuilder(e))
            }
        }
    }

    /**
     * Handles a finished save. It remembers the file for reuse, asks the media scanner to index
     * it, then acts according to the save type. Ads are shown afterwards only when remote config
     * enables them.
     */
    fun fileSaved(info: SaveInfo) {
        currentStateFile = info.file

        val scanFileIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        scanFileIntent.data = Uri.fromFile(info.file)
        sendBroadcast(scanFileIntent)

        when (info.type) {
            Save.INSTA -> {
                if (verifyInsta()) {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.`package` = INSTAGRAM_PACKAGE
                    shareIntent.type = "image/*"
                    // The authority must match a FileProvider declared in the manifest, otherwise
                    // getUriForFile throws. The read grant lets Instagram open the content URI.
                    val uriToImage = FileProvider.getUriForFile(this, packageName + ".my.package.name.provider", info.file)
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage)
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)))
                } else {
                    showDialog(R.string.inst_not_found, InstaNotFoundAction)
                }
            }
            Save.SHARE -> {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "image/*"
                // Same content URI and read grant as the Instagram branch, but with no target
                // package, so the chooser lists every app that accepts images.
                val uriToImage = FileProvider.getUriForFile(this, packageName + ".my.package.name.provider", info.file)
                shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage)
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)))
            }
            Save.SAVE -> showDialog(R.string.saved, SaveDialogAction(this, info))
        }

        if (RemoteConfig.adsOnSave) {
            ads.show()
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is not installed, which is
     * mapped to false.
     */
    private fun verifyInsta(): Boolean {
        return try {
            packageManager.getApplicationInfo(INSTAGRAM_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The event is tracked after super, while finish is already underway.
        tracker.trackEvent("save_cancel")
    }

}

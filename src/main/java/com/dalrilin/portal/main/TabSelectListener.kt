/*
 * Reacts to a bottom-tab selection by logging it and then, unless masking is in progress,
 * recording the tab and switching the editor's background mode. The four background panels (image
 * list, color list, custom gallery, blur size) are toggled so that at most one is visible, and the
 * backgroundImage view is refilled for the chosen mode. PHOTO, GALLERY and BACK instead hand off
 * to the activity. Blurred output is cached in the activity's result holder and reused across
 * visits.
 */
package com.dalrilin.portal.main

import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.alexvasilkov.gestures.views.GestureImageView
import com.dalrilin.portal.R
import io.alterac.blurkit.BlurKit

class TabSelectListener(private val activity: MainActivity) : (BottomTab.Tab) -> Unit {

    override fun invoke(tab: BottomTab.Tab) {
        // The event name is the lower-cased enum name, so COLOR_BG logs tab_color_bg; this runs
        // even when the selection is then ignored.
        activity.tracker.trackEvent("tab_${tab.name.toLowerCase()}")

        if(!activity.viewModel.isCurrentlyMasking) {

            // Stored before the when, so currentTab changes for every tab, including BACK and
            // NONE.
            activity.viewModel.currentTab = tab

            when (tab) {
                // The camera result may be null, and photoAvailable receives it unchanged.
                BottomTab.Tab.PHOTO -> transform { photo ->
                    activity.photoAvailable(photo)
                }
                BottomTab.Tab.GALLERY -> activity.getImageFromGallery(FROM_TAB)
                BottomTab.Tab.BG -> {
                    activity.findViewById<RecyclerView>(R.id.backgroundList).visibility = View.VISIBLE
                    activity.findViewById<RecyclerView>(R.id.backgroundColorList).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.galleryCustom).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.blurSize).visibility = View.GONE

                    // With no background chosen yet, the previous background image stays on
                    // screen.
                    activity.currentBg?.let {
                        activity.findViewById<ImageView>(R.id.backgroundImage).setImageResource(it.resId)
                    }
                }
                BottomTab.Tab.COLOR_BG -> {
                    activity.findViewById<RecyclerView>(R.id.backgroundList).visibility = View.GONE
                    activity.findViewById<RecyclerView>(R.id.backgroundColorList).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.galleryCustom).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.blurSize).visibility = View.GONE

                    // currentColor is a color int wrapped in a ColorDrawable, so the whole
                    // background becomes that one color.
                    activity.currentColor?.let {
                        activity.findViewById<ImageView>(R.id.backgroundImage).setImageDrawable(ColorDrawable(it))
                    }
                }
                BottomTab.Tab.CUSTOM_BG -> {
                    activity.findViewById<RecyclerView>(R.id.backgroundList).visibility = View.GONE
                    activity.findViewById<RecyclerView>(R.id.backgroundColorList).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.galleryCustom).visibility = View.VISIBLE
                    activity.findViewById<LinearLayout>(R.id.blurSize).visibility = View.GONE
                    // Shows the transp_grid drawable until a custom image is picked.
                    activity.findViewById<ImageView>(R.id.backgroundImage).setImageResource(R.drawable.transp_grid)
                }
                BottomTab.Tab.BACK -> activity.toChooseView()
                // NONE is only set by BottomTab itself and changes no view.
                BottomTab.Tab.NONE -> Unit
                BottomTab.Tab.BLUR_BG -> {
                    activity.findViewById<RecyclerView>(R.id.backgroundList).visibility = View.GONE
                    activity.findViewById<RecyclerView>(R.id.backgroundColorList).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.galleryCustom).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.blurSize).visibility = View.VISIBLE

                    // Resets zoom and pan on the output image before the new background is shown.
                    activity.findViewById<GestureImageView>(R.id.out_image).controller.resetState()

                    // The portrait is blurred once, on a mutable copy, and reused on later visits.
                    // If portrait is null, the copy stays null and is tried again next time.
                    // Blur radius is 10.
                    if(activity.resultHolder.portraitBlurred == null) {
                        activity.resultHolder.portraitBlurred = BlurKit.getInstance().blur(activity.resultHolder.portrait?.copy(activity.resultHolder.portrait?.config, true), 10)
                    }
                    activity.findViewById<ImageView>(R.id.backgroundImage).setImageBitmap(activity.resultHolder.portraitBlurred)
                }
                BottomTab.Tab.GRAYSCALE_BG -> {
                    activity.findViewById<RecyclerView>(R.id.backgroundList).visibility = View.GONE
                    activity.findViewById<RecyclerView>(R.id.backgroundColorList).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.galleryCustom).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.blurSize).visibility = View.GONE

                    // Resets zoom and pan on the output image, as in the blur case.
                    activity.findViewById<GestureImageView>(R.id.out_image).controller.resetState()

                    // If grayscaleGpuImage is null, the image view receives null and shows
                    // nothing; the filtered bitmap is rebuilt on every visit rather than cached.
                    activity.findViewById<ImageView>(R.id.backgroundImage).setImageBitmap(
                            activity.grayscaleGpuImage?.getBitmapWithFilterApplied(activity.resultHolder.portrait))
                }
            }
        }
    }

    /**
     * Takes a picture and forwards its bitmap; if no camera object exists the callback never runs,
     * and a failed capture yields null.
     */
    private fun transform(callback: (Bitmap?) -> Unit) {
        activity.fotoapparat?.takePicture()?.toBitmap()?.whenAvailable { photo ->
            callback(photo?.bitmap)
        }
    }
}

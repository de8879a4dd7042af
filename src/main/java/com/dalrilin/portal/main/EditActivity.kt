/*
 * Lets the user apply an image filter to a portrait and touch up its mask, then either save both
 * or back out. EditActivity reads the portrait bitmap and mask from the injected ResultHolder and
 * shows them. It then wires up the controls: a horizontal filter list that re-renders the portrait
 * through one shared GPUImage, a checkbox for mask-fix mode, undo and forward buttons, a switch
 * for activeMask, and a brush-size seek bar. Done writes the filtered bitmap and the DrawView mask
 * back into ResultHolder and finishes, while back only tracks a cancel event.
 */
package com.dalrilin.portal.main

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatCheckBox

import com.github.angads25.toggle.interfaces.OnToggledListener
import com.github.angads25.toggle.model.ToggleableView
import com.github.angads25.toggle.widget.LabeledSwitch
import com.dalrilin.portal.LensView
import com.dalrilin.portal.MIN_BRUSH_SIZE
import com.dalrilin.portal.R
import com.dalrilin.portal.ResultHolder
import com.dalrilin.portal.base.BaseActivity
import com.dalrilin.portal.draw.DrawView
import com.dalrilin.portal.filter.FilterAdapter
import com.dalrilin.portal.filter.FiltersProvider
import com.dalrilin.portal.filter.GPUImageFilterTools
import com.dalrilin.portal.util.AnalyticTracker

import it.sephiroth.android.library.widget.AdapterView
import it.sephiroth.android.library.widget.HListView

import jp.co.cyberagent.android.gpuimage.GPUImage

import org.koin.android.ext.android.inject

import kotlin.math.roundToInt

class EditActivity : BaseActivity() {

    val filtersProvider: FiltersProvider by inject()
    val resultHolder: ResultHolder by inject()
    val tracker: AnalyticTracker by inject()

    /**
     * Makes sure "filter_selected" is tracked at most once per activity instance, however many
     * filters are tapped.
     */
    private var filterTracked = false

    var isMaskFixMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        setContentView(R.layout.activity_edit)

        val filters = filtersProvider.provide()

        val bitmap = resultHolder.portrait

        // One GPUImage serves both the list clicks and the done button, so the filter last set by
        // a tap is the one applied on save.
        val gpuImage = GPUImage(this)

        findViewById<DrawView>(R.id.mask_image).mask = resultHolder.mask
        findViewById<ImageView>(R.id.out_image_filtered).setImageBitmap(bitmap)

        // Without a portrait, no adapter is set and the filter list stays empty.
        if (bitmap != null) {
            val adapter = FilterAdapter(this, filters, bitmap)
            findViewById<HListView>(R.id.filtersList).adapter = adapter
            findViewById<HListView>(R.id.filtersList).onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    adapter.setSelectFilter(position)
                    // The same position indexes both the adapter and filters, so both must keep
                    // the same order.
                    val filter = GPUImageFilterTools.createFilterForType(this@EditActivity, filters[position].type)
                    gpuImage.setFilter(filter)
                    // The filter is always applied to the original bitmap, so picking several
                    // filters in a row never stacks their effects.
                    findViewById<ImageView>(R.id.out_image_filtered).setImageBitmap(gpuImage.getBitmapWithFilterApplied(bitmap))
                    // Redraws the lens so it reflects the newly filtered image.
                    findViewById<LensView>(R.id.lens_view).invalidate()
                    if (!filterTracked) {
                        tracker.trackEvent("filter_selected")
                        filterTracked = true
                    }
                }
            }
        }

        // Brings the lens into line with the checkbox's starting state before any toggle happens.
        findViewById<LensView>(R.id.lens_view).enableLens = findViewById<AppCompatCheckBox>(R.id.isBgFix).isChecked
        findViewById<AppCompatCheckBox>(R.id.isBgFix).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                isMaskFixMode = isChecked
                findViewById<DrawView>(R.id.mask_image).visibility = if (isMaskFixMode) View.VISIBLE else View.INVISIBLE
                findViewById<LensView>(R.id.lens_view).enableLens = isMaskFixMode
                // The brush controls use GONE so they take no space when hidden, while the mask
                // uses INVISIBLE and keeps its layout.
                findViewById<LinearLayout>(R.id.bgFixControls).visibility = if (isMaskFixMode) View.VISIBLE else View.GONE
            }
        })

        findViewById<LinearLayout>(R.id.done).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                tracker.trackEvent("edit_mask_save")
                // Re-renders from the unfiltered bitmap instead of reading the ImageView, so the
                // saved portrait matches the current filter.
                resultHolder.portrait = gpuImage.getBitmapWithFilterApplied(bitmap)
                resultHolder.mask = findViewById<DrawView>(R.id.mask_image).mask
                finish()
            }
        })


        findViewById<ImageView>(R.id.maskUndo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<DrawView>(R.id.mask_image).undo()
            }
        })

        findViewById<ImageView>(R.id.maskForward).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<DrawView>(R.id.mask_image).forward()
            }
        })

        findViewById<DrawView>(R.id.mask_image).activeMask = findViewById<LabeledSwitch>(R.id.maskEdit).isOn
        findViewById<LabeledSwitch>(R.id.maskEdit).setOnToggledListener(object : OnToggledListener {
            override fun onSwitched(toggleableView: ToggleableView?, isOn: Boolean) {
                findViewById<DrawView>(R.id.mask_image).activeMask = isOn
            }
        })

        // The seek bar starts at the brush's current size, rounded to a whole step.
        findViewById<SeekBar>(R.id.maskSize).progress = findViewById<DrawView>(R.id.mask_image).size.roundToInt()
        findViewById<SeekBar>(R.id.maskSize).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // brush size never goes below 10
                if (progress < MIN_BRUSH_SIZE) {
                    // Setting progress from code calls this listener again with fromUser false, so
                    // that nested call does not change the brush. The outer call sets the size
                    // instead.
                    findViewById<SeekBar>(R.id.maskSize).progress = MIN_BRUSH_SIZE.toInt()
                }
                if (fromUser)
                    // Only user drags change the brush. For example, a drag to progress 3 when
                    // MIN_BRUSH_SIZE is larger sets the size to MIN_BRUSH_SIZE, not 3.
                    findViewById<DrawView>(R.id.mask_image).size = if (progress < MIN_BRUSH_SIZE) MIN_BRUSH_SIZE else progress.toFloat()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Nothing is written to ResultHolder here, so the edits made on this screen are dropped.
        tracker.trackEvent("edit_mask_cancel")
    }
}

package com.dalrilin.portal.result

import android.view.View
import android.widget.SeekBar
import com.dalrilin.portal.R

class RemoveWatermarkClick(private val activity: SaveActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // From now on applyEffect draws no watermark, in the preview and in what is saved.
        activity.viewModel.isWatermarkDeleted = true
        view.visibility = View.GONE
        activity.showPreview(activity.currentEffect, activity.findViewById<SeekBar>(R.id.alphaEffect).progress)
    }
}

package com.dalrilin.portal.result

import androidx.lifecycle.Observer

class SaveFileObserver(private val activity: SaveActivity) : Observer<SaveInfo> {
    override fun onChanged(info: SaveInfo?) {
        // A null value carries no file, so nothing is announced.
        info?.let { activity.fileSaved(it) }
    }
}

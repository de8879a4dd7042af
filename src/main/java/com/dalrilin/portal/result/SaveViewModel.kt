/*
 * Writes a rendered bitmap to storage off the main thread and publishes the resulting file
 * together with its save type. Coroutines run in a scope tied to a Job that is cancelled when the
 * view model is cleared. The activity reads isWatermarkDeleted whenever it renders an image.
 */
package com.dalrilin.portal.result

import android.graphics.Bitmap

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dalrilin.portal.util.ImageSaver

import java.util.Date

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SaveViewModel : ViewModel(), CoroutineScope {

    private val job = Job()

    /**
     * Blocks start on the main dispatcher, and only the file write is moved to IO.
     */
    override val coroutineContext: CoroutineContext = job + Dispatchers.Main

    val saveFileData = MutableLiveData<SaveInfo>()

    var isWatermarkDeleted: Boolean = false

    fun save(bitmap: Bitmap, type: Save) {
        launch {
            val fileData = async(Dispatchers.IO) {
                // The name is IMG_ plus whole seconds since the epoch; for example 1234567 ms
                // gives IMG_1234.
                ImageSaver().save("Portal", "IMG_${Date().time / 1000}", bitmap)
            }.await()
            // postValue hands the result to observers on the main thread, such as the activity's
            // SaveFileObserver.
            saveFileData.postValue(SaveInfo(fileData, type))
        }
    }

    override fun onCleared() {
        // Cancelling the job stops any pending save, so nothing is posted after the screen is
        // gone.
        job.cancel()
    }
}

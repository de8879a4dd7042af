// Stand-in for the Fotoapparat camera library (io.fotoapparat.result), written for this project:
// a result handed to its callback on the main thread.
package io.fotoapparat.result

import android.os.Handler
import android.os.Looper

class PendingResult<T> internal constructor(private val value: T?) {

    /** Posts the callback to the main looper; it gets null when there is no result. */
    fun whenAvailable(callback: (T?) -> Unit) {
        Handler(Looper.getMainLooper()).post { callback(value) }
    }
}

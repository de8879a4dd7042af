// Stand-in for the Google consent SDK (com.google.ads.consent), written for this project. There is
// no consent server here, so every lookup fails; the failure is posted to the main thread.
package com.google.ads.consent

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

class ConsentInformation private constructor() {

    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        val message = "Could not reach the consent server for ${publisherIds.joinToString()}"
        Log.w(TAG, message)
        Handler(Looper.getMainLooper()).post { listener.onFailedToUpdateConsentInfo(message) }
    }

    companion object {
        private const val TAG = "ConsentInformation"
        private val instance = ConsentInformation()

        @JvmStatic
        fun getInstance(context: Context): ConsentInformation = instance
    }
}

// Stand-in for Firebase Analytics (com.google.firebase.analytics), written for this project. There
// is no analytics server: events are logged to logcat under the tag "FirebaseAnalytics".
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.FirebaseContext

class FirebaseAnalytics private constructor() {

    private var collectionEnabled = true

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    fun logEvent(name: String, params: Bundle?) {
        if (!collectionEnabled) return
        @Suppress("DEPRECATION")
        val extras = params?.keySet()?.joinToString(prefix = " {", postfix = "}") { "$it=${params.get(it)}" } ?: ""
        Log.i(TAG, "Logging event: $name$extras")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics {
            FirebaseContext.applicationContext = context.applicationContext ?: context
            return instance
        }
    }
}

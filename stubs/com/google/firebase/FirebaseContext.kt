// Stand-in for Firebase (com.google.firebase), written for this project: the application context
// the Firebase stand-ins share. FirebaseAnalytics.getInstance(context) sets it.
package com.google.firebase

import android.content.Context

internal object FirebaseContext {
    @Volatile
    var applicationContext: Context? = null

    fun require(): Context = applicationContext
        ?: throw IllegalStateException("Firebase is not initialised: FirebaseAnalytics.getInstance(context) sets it up")
}

// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project.
// There is no ad network here: this only records and logs.
package com.google.android.gms.ads

import android.content.Context
import android.util.Log

object MobileAds {
    private const val TAG = "MobileAds"

    @JvmStatic
    fun initialize(context: Context, applicationCode: String) {
        Log.i(TAG, "initialize: app $applicationCode (no ad network; ads are blank)")
    }

    @JvmStatic
    fun setAppMuted(muted: Boolean) {
        Log.i(TAG, "setAppMuted: $muted")
    }
}

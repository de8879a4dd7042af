// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project.
// There is no ad network: loadAd makes a blank ad ready, and show() shows nothing and reports the
// ad closed.
package com.google.android.gms.ads

import android.content.Context
import android.util.Log
import com.google.ads.mediation.admob.AdMobAdapter

class InterstitialAd(context: Context) {

    var adUnitId: String? = null
    var adListener: AdListener? = null

    var isLoaded: Boolean = false
        private set
    var isLoading: Boolean = false
        private set

    fun loadAd(request: AdRequest) {
        check(adUnitId != null) { "The ad unit ID must be set on InterstitialAd before loadAd is called." }
        isLoading = true
        val npa = request.getNetworkExtrasBundle(AdMobAdapter::class.java)?.getString("npa")
        Log.i(TAG, "loadAd: unit $adUnitId, non-personalised ${npa == "1"}; a blank ad is ready")
        isLoading = false
        isLoaded = true
        adListener?.onAdLoaded()
    }

    fun show() {
        if (!isLoaded) {
            Log.w(TAG, "show: the interstitial has not loaded")
            return
        }
        Log.i(TAG, "show: blank ad, closed at once")
        isLoaded = false
        adListener?.onAdClosed()
    }

    private companion object {
        const val TAG = "InterstitialAd"
    }
}

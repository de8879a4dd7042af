// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project:
// the callbacks of an ad.
package com.google.android.gms.ads

open class AdListener {
    open fun onAdLoaded() {}

    open fun onAdFailedToLoad(errorCode: Int) {}

    open fun onAdClosed() {}
}

/*
 * Manages one interstitial ad. Construction sets up the ads SDK with sound muted, assigns the unit
 * id and listener, then asks the consent SDK for the user's status before the first load. The
 * consent result sets `personalised`, which `load()` reads to decide whether the request carries
 * the non-personalised extras. Consent success or failure, ad closed, load failed and a `show()`
 * with no ready ad all lead to `load()`, which starts a request only when nothing is loading or
 * loaded.
 */
package com.dalrilin.portal

import android.content.Context
import android.os.Bundle
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

class Ads(context: Context) {

    /**
     * Starts true and is overwritten by the consent callback, so a `load()` reached through
     * `show()` before that callback sends a personalised request.
     */
    private var personalised = true

    private val interstitialAd: InterstitialAd =
        InterstitialAd(context)

    init {
        MobileAds.initialize(context, context.getString(R.string.admob_app_id))
        MobileAds.setAppMuted(true)
        interstitialAd.adUnitId = context.getString(R.string.ad_unit)
        // Reloading on close and on failure keeps an ad ready for the next `show()`; a failed load
        // retries at once.
        interstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                load()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                load()
            }
        }
        // Runs last, so the unit id and listener are already set before any `loadAd`.
        checkAdConsentThenLoad(context)
    }

    private fun checkAdConsentThenLoad(context: Context) {
        val consentInformation = ConsentInformation.getInstance(context)
        val publisherIds = arrayOf("pub-0000000000000000")

        consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                // `UNKNOWN` is treated like `NON_PERSONALIZED`, so only explicit personalised
                // consent gives personalised requests.
                when (consentStatus) {
                    ConsentStatus.PERSONALIZED -> personalised = true
                    ConsentStatus.NON_PERSONALIZED -> personalised = false
                    ConsentStatus.UNKNOWN -> personalised = false
                }
                load()
            }

            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                personalised = false
                load()
            }
        })
    }

    /**
     * Does not wait for an ad; when none is ready it starts a load so a later call can display
     * one.
     */
    fun show() {
        if (interstitialAd.isLoaded)
            interstitialAd.show()
        else
            load()
    }

    private fun getNonPersonalizedAdsBundle(): Bundle {
        val extras = Bundle()
        extras.putString("npa", "1")
        return extras
    }

    private fun load() {
        // Guards against overlapping requests; after an ad is shown and closed, `isLoaded` is
        // false again, so the reload goes through.
        if (!interstitialAd.isLoading && !interstitialAd.isLoaded) {
            val adRequest = if (personalised) {
                AdRequest.Builder().build()
            } else {
                AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, getNonPersonalizedAdsBundle()).build()
            }
            interstitialAd.loadAd(adRequest)
        }
    }
}

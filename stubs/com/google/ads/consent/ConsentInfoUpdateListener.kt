// Stand-in for the Google consent SDK (com.google.ads.consent), written for this project: the
// answer to a consent lookup.
package com.google.ads.consent

interface ConsentInfoUpdateListener {
    fun onConsentInfoUpdated(consentStatus: ConsentStatus)

    fun onFailedToUpdateConsentInfo(errorDescription: String)
}

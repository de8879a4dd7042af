// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project:
// an ad request, with extras for mediation adapters.
package com.google.android.gms.ads

import android.os.Bundle

class AdRequest private constructor(private val networkExtras: Map<Class<*>, Bundle>) {

    fun getNetworkExtrasBundle(adapterClass: Class<*>): Bundle? = networkExtras[adapterClass]

    class Builder {
        private val networkExtras = LinkedHashMap<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<*>, networkExtras: Bundle): Builder {
            this.networkExtras[adapterClass] = networkExtras
            return this
        }

        fun build(): AdRequest = AdRequest(LinkedHashMap(networkExtras))
    }
}

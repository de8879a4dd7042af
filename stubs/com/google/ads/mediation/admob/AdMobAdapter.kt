// Stand-in for the AdMob mediation adapter (com.google.ads.mediation.admob), written for this
// project: only its class is used, as the key of the AdMob network extras in an AdRequest.
package com.google.ads.mediation.admob

class AdMobAdapter

// Stand-in for the Google consent SDK (com.google.ads.consent), written for this project.
package com.google.ads.consent

enum class ConsentStatus { PERSONALIZED, NON_PERSONALIZED, UNKNOWN }

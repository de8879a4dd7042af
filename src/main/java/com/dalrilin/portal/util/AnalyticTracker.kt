/*
 * Wraps Firebase Analytics; init must run first, because until then the instance is null and
 * trackEvent calls are silently dropped.
 */
package com.dalrilin.portal.util

import android.app.Application

import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticTracker {

    private var analytic: FirebaseAnalytics? = null

    fun init(application: Application) {
        analytic = FirebaseAnalytics.getInstance(application)
        analytic?.setAnalyticsCollectionEnabled(true)
    }

    fun trackEvent(eventName: String) {
        // Firebase caps event names at 40 characters, so longer names are cut to their first 40.
        val limit = if (eventName.length > 40) eventName.substring(0..39) else eventName
        analytic?.logEvent(limit, null)
    }
}

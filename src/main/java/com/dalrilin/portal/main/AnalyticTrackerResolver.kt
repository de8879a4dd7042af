/*
 * Wraps a Koin lookup for AnalyticTracker in a no-argument function, so the tracker is only
 * fetched once something calls it.
 */
package com.dalrilin.portal.main

import android.content.ComponentCallbacks
import com.dalrilin.portal.util.AnalyticTracker
import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.scope.Scope

/**
 * Lazily resolves the activity's [AnalyticTracker] from Koin.
 */
class AnalyticTrackerResolver(
    private val callbacks: ComponentCallbacks,
    private val name: String,
    private val scope: Scope?,
    private val parameters: ParametersDefinition
) : Function0<Any> {
    /**
     * Every invocation builds a new request from the stored name, scope and parameters and returns
     * the registry's answer as Any, so callers must cast it.
     */
    override fun invoke(): Any = callbacks.getKoin()
        .instanceRegistry
        .resolve(InstanceRequest(name, AnalyticTracker::class, scope, parameters))
}

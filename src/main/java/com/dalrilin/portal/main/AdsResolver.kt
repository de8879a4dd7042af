/*
 * Turns a Koin lookup for Ads into a no-argument function that can be called whenever the instance
 * is needed.
 */
package com.dalrilin.portal.main

import android.content.ComponentCallbacks
import com.dalrilin.portal.Ads
import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.scope.Scope

/**
 * Lazily resolves the activity's [Ads] from Koin.
 */
class AdsResolver(
    private val callbacks: ComponentCallbacks,
    private val name: String,
    private val scope: Scope?,
    private val parameters: ParametersDefinition
) : Function0<Any> {
    /**
     * Each call queries the registry again with the stored name, scope and parameters, and returns
     * the result untyped as Any, so callers must cast it.
     */
    override fun invoke(): Any = callbacks.getKoin()
        .instanceRegistry
        .resolve(InstanceRequest(name, Ads::class, scope, parameters))
}

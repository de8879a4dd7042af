/*
 * Wraps a Koin lookup for BackgroundProvider in a no-argument function, so the provider is only
 * fetched once something calls it.
 */
package com.dalrilin.portal.main

import android.content.ComponentCallbacks
import com.dalrilin.portal.background.BackgroundProvider
import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.scope.Scope

/**
 * Lazily resolves the activity's [BackgroundProvider] from Koin.
 */
class BackgroundProviderResolver(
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
        .resolve(InstanceRequest(name, BackgroundProvider::class, scope, parameters))
}

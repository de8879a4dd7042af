/*
 * Wraps a Koin lookup for ResultHolder in a no-argument function, so the holder is only fetched
 * once something calls it.
 */
package com.dalrilin.portal.main

import android.content.ComponentCallbacks
import com.dalrilin.portal.ResultHolder
import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.scope.Scope

/**
 * Lazily resolves the activity's [ResultHolder] from Koin.
 */
class ResultHolderResolver(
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
        .resolve(InstanceRequest(name, ResultHolder::class, scope, parameters))
}

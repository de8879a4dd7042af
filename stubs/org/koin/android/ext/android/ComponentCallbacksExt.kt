// Stand-in for the Koin 1.x dependency injection library (org.koin.android.ext.android), written
// for this project: starting Koin and looking up from an Application or Activity.
package org.koin.android.ext.android

import android.content.ComponentCallbacks
import android.content.Context
import org.koin.core.KoinContext
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.core.scope.Scope
import org.koin.dsl.module.Module
import org.koin.standalone.StandAloneContext

fun ComponentCallbacks.startKoin(androidContext: Context, modules: List<Module>): KoinContext =
    StandAloneContext.startKoin(androidContext, modules)

fun ComponentCallbacks.getKoin(): KoinContext = StandAloneContext.koinContext

/** Looks the instance up on first access, from the Koin started last. */
inline fun <reified T : Any> ComponentCallbacks.inject(
    name: String = "",
    scope: Scope? = null,
    noinline parameters: ParametersDefinition = emptyParameterDefinition()
): Lazy<T> = lazy {
    getKoin().instanceRegistry.resolve<T>(InstanceRequest(name, T::class, scope, parameters))
}

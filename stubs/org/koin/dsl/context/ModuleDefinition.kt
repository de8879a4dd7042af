// Stand-in for the Koin 1.x dependency injection library (org.koin.dsl.context), written for this
// project: the receiver of module { }, where single, factory and get() are called.
package org.koin.dsl.context

import org.koin.core.KoinContext
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Definition
import org.koin.dsl.definition.Kind
import kotlin.reflect.KClass

class ModuleDefinition internal constructor(val koinContext: KoinContext) {

    /** One instance, made on the first lookup and kept until Koin starts again. */
    inline fun <reified T : Any> single(name: String = "", noinline definition: Definition<T>): BeanDefinition<T> =
        register(name, T::class, Kind.SINGLE, definition)

    /** A new instance on every lookup. */
    inline fun <reified T : Any> factory(name: String = "", noinline definition: Definition<T>): BeanDefinition<T> =
        register(name, T::class, Kind.FACTORY, definition)

    /** Resolves a dependency by the type the caller expects. */
    inline fun <reified T : Any> get(
        name: String = "",
        noinline parameters: ParametersDefinition = emptyParameterDefinition()
    ): T = koinContext.instanceRegistry.resolve(InstanceRequest(name, T::class, null, parameters))

    @PublishedApi
    internal fun <T : Any> register(
        name: String,
        clazz: KClass<T>,
        kind: Kind,
        definition: Definition<T>
    ): BeanDefinition<T> {
        val bean = BeanDefinition(name, clazz, kind, definition)
        koinContext.instanceRegistry.add(bean)
        return bean
    }
}

// Stand-in for the Koin 1.x dependency injection library (org.koin.core.instance), written for this
// project: holds the definitions of one startKoin and makes their instances.
package org.koin.core.instance

import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind

class InstanceRegistry internal constructor() {

    private val definitions = mutableListOf<BeanDefinition<*>>()
    private val singles = HashMap<BeanDefinition<*>, Any>()

    @Synchronized
    internal fun add(definition: BeanDefinition<*>) {
        definitions.add(definition)
    }

    /**
     * A definition made for exactly the requested class wins (the last one if several); otherwise
     * the one definition bound to it. Singles are made once, factories on every call.
     */
    @Synchronized
    fun <T : Any> resolve(request: InstanceRequest): T {
        val named = definitions.filter { it.name == request.name }
        val definition = named.lastOrNull { it.clazz == request.clazz }
            ?: named.filter { request.clazz in it.boundTypes }.let { bound ->
                when (bound.size) {
                    1 -> bound[0]
                    0 -> error("No definition found for ${describe(request)}")
                    else -> error("Several definitions found for ${describe(request)}: $bound")
                }
            }
        val instance = when (definition.kind) {
            Kind.SINGLE -> singles.getOrPut(definition) { definition.definition(request.parameters()) }
            Kind.FACTORY -> definition.definition(request.parameters())
        }
        @Suppress("UNCHECKED_CAST")
        return instance as T
    }

    private fun describe(request: InstanceRequest): String =
        request.clazz.qualifiedName + if (request.name.isEmpty()) "" else " named '${request.name}'"
}

// Stand-in for the Koin 1.x dependency injection library (org.koin.dsl.definition), written for
// this project: one single or factory definition and the types it answers to.
package org.koin.dsl.definition

import org.koin.core.parameter.ParameterList
import kotlin.reflect.KClass

typealias Definition<T> = (ParameterList) -> T

enum class Kind { SINGLE, FACTORY }

class BeanDefinition<T : Any> internal constructor(
    val name: String,
    val clazz: KClass<T>,
    val kind: Kind,
    val definition: Definition<T>
) {
    /** Extra types this definition is also found by, added with [bind]. */
    internal val boundTypes = mutableListOf<KClass<*>>()

    /** Registers the same definition (and, for a single, the same instance) under [clazz] too. */
    infix fun bind(clazz: KClass<*>): BeanDefinition<T> {
        require(clazz.java.isAssignableFrom(this.clazz.java)) {
            "${this.clazz.qualifiedName} can't be bound to ${clazz.qualifiedName}"
        }
        boundTypes.add(clazz)
        return this
    }

    override fun toString(): String = "${kind.name.lowercase()}<${clazz.qualifiedName}>" +
        (if (name.isEmpty()) "" else "(name=$name)")
}

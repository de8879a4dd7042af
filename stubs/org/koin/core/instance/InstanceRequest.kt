// Stand-in for the Koin 1.x dependency injection library (org.koin.core.instance), written for this
// project: what is looked up, by name, type, scope and parameters.
package org.koin.core.instance

import org.koin.core.parameter.ParametersDefinition
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

data class InstanceRequest(
    val name: String,
    val clazz: KClass<*>,
    val scope: Scope?,
    val parameters: ParametersDefinition
)

// Stand-in for the Koin 1.x dependency injection library (org.koin.core.parameter), written for
// this project: the parameters handed to a definition at lookup.
package org.koin.core.parameter

class ParameterList(vararg val values: Any?)

typealias ParametersDefinition = () -> ParameterList

fun emptyParameterDefinition(): ParametersDefinition = { ParameterList() }

// Stand-in for the Koin 1.x dependency injection library (org.koin.dsl.module), written for this
// project: a module is a list of definitions, registered each time Koin starts.
package org.koin.dsl.module

import org.koin.core.KoinContext
import org.koin.dsl.context.ModuleDefinition

/**
 * The definitions of a module. The body runs once per startKoin, against that start's context, so
 * each start gets fresh singles.
 */
class Module internal constructor(private val body: ModuleDefinition.() -> Unit) {

    internal fun loadInto(context: KoinContext) {
        ModuleDefinition(context).body()
    }
}

fun module(body: ModuleDefinition.() -> Unit): Module = Module(body)

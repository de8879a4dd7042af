// Stand-in for the Koin 1.x dependency injection library (org.koin.standalone), written for this
// project: the context of the latest startKoin.
package org.koin.standalone

import android.content.Context
import org.koin.core.KoinContext
import org.koin.dsl.module.Module

object StandAloneContext {

    @Volatile
    private var current: KoinContext? = null

    val koinContext: KoinContext
        get() = current ?: error("Koin is not started: call startKoin first")

    /** Replaces any earlier start: its definitions and singles are dropped. */
    fun startKoin(androidContext: Context, modules: List<Module>): KoinContext {
        val context = KoinContext(androidContext)
        modules.forEach { it.loadInto(context) }
        current = context
        return context
    }
}

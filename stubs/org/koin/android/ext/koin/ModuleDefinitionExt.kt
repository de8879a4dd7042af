// Stand-in for the Koin 1.x dependency injection library (org.koin.android.ext.koin), written for
// this project: the Android context given to startKoin, inside a definition.
package org.koin.android.ext.koin

import android.content.Context
import org.koin.dsl.context.ModuleDefinition

fun ModuleDefinition.androidContext(): Context = koinContext.androidContext

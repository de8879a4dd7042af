// Stand-in for the Koin 1.x dependency injection library (org.koin.core), written for this project:
// what one startKoin set up, the Android context and the registry of definitions.
package org.koin.core

import android.content.Context
import org.koin.core.instance.InstanceRegistry

class KoinContext internal constructor(val androidContext: Context) {
    val instanceRegistry = InstanceRegistry()
}

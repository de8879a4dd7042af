// Stand-in for the Koin 1.x dependency injection library (org.koin.core.scope), written for this
// project. Only passed along: this app has no scoped definitions, so lookups ignore it.
package org.koin.core.scope

class Scope(val id: String)

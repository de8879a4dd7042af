/*
 * Holds one selectable background: a drawable resource id or an optional URL.
 */
package com.dalrilin.portal.background

data class Background(
    val resId: Int = 0,
    val url: String? = null
)

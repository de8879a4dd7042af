/*
 * Holds one overlay choice: a display title and its drawable resource id.
 */
package com.dalrilin.portal.result

data class Effect(val title: String, val res: Int)

/*
 * Holds a title, an optional click callback, a dismiss flag that defaults to true, and a Type.
 */
package com.dalrilin.portal.dialog

data class DialogModel(
    val title: String,
    var clickListener: (() -> Unit)?,
    val dismissDialog: Boolean = true,
    val type: Type
)

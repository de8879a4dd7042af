/*
 * Collects a dialog's buttons for createDialog. Each extension call appends a DialogModel with a
 * title, a listener, a dismiss flag and a side, in call order.
 */
package com.dalrilin.portal.dialog

import androidx.annotation.StringRes
import com.dalrilin.portal.util.getString

class AlertBuilder {

    /**
     * Read by createDialog after the init block has run on this builder.
     */
    val items = mutableListOf<DialogModel>()
}

fun AlertBuilder.leftButton(@StringRes messageRes: Int, dismissDialog: Boolean = true, listener: (() -> Unit)? = null) {
    items.add(DialogModel(getString(messageRes), listener, dismissDialog, Type.LEFT))
}

fun AlertBuilder.leftButton(message: String, dismissDialog: Boolean = true, listener: (() -> Unit)? = null) {
    items.add(DialogModel(message, listener, dismissDialog, Type.LEFT))
}

fun AlertBuilder.rightButton(@StringRes messageRes: Int, dismissDialog: Boolean = true, listener: (() -> Unit)? = null) {
    items.add(DialogModel(getString(messageRes), listener, dismissDialog, Type.RIGHT))
}

fun AlertBuilder.rightButton(message: String, dismissDialog: Boolean = true, listener: (() -> Unit)? = null) {
    items.add(DialogModel(message, listener, dismissDialog, Type.RIGHT))
}

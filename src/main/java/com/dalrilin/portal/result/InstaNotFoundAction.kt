/*
 * Fills an AlertBuilder with only an OK button; being an object, one instance serves every call.
 */
package com.dalrilin.portal.result

import com.dalrilin.portal.dialog.AlertBuilder
import com.dalrilin.portal.dialog.rightButton

object InstaNotFoundAction : (AlertBuilder) -> Unit {
    override fun invoke(builder: AlertBuilder) {
        // OK only closes the dialog.
        builder.rightButton(android.R.string.ok)
    }
}

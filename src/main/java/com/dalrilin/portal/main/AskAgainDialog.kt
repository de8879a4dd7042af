/*
 * Fills an alert builder with the two buttons shown for a runtime permission result.
 */
package com.dalrilin.portal.main

import com.github.florent37.runtimepermission.PermissionResult
import com.dalrilin.portal.dialog.AlertBuilder
import com.dalrilin.portal.dialog.leftButton
import com.dalrilin.portal.dialog.rightButton

class AskAgainDialog(private val e: PermissionResult) : (AlertBuilder) -> Unit {
    override fun invoke(builder: AlertBuilder) {
        // Pressing OK repeats the permission request through the stored result, and the No button
        // gets no handler here.
        builder.rightButton(android.R.string.ok) { e.askAgain() }
        builder.leftButton(android.R.string.no)
    }
}

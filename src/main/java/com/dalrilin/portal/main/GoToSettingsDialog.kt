/*
 * Fills an alert builder with the two buttons shown for a permission result that should lead to
 * the app's settings.
 */
package com.dalrilin.portal.main

import com.github.florent37.runtimepermission.PermissionResult
import com.dalrilin.portal.dialog.AlertBuilder
import com.dalrilin.portal.dialog.leftButton
import com.dalrilin.portal.dialog.rightButton

class GoToSettingsDialog(private val e: PermissionResult) : (AlertBuilder) -> Unit {
    override fun invoke(builder: AlertBuilder) {
        // Pressing OK opens the settings screen through the stored result, and the No button gets
        // no handler here.
        builder.rightButton(android.R.string.ok) { e.goToSettings() }
        builder.leftButton(android.R.string.no)
    }
}

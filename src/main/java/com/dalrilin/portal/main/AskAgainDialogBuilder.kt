/*
 * Adds two buttons to a permission dialog: the left, labelled no, has an empty action, while the
 * right, labelled OK, asks for the permission again.
 */
package com.dalrilin.portal.main

import com.github.florent37.runtimepermission.PermissionResult
import com.dalrilin.portal.dialog.AlertBuilder
import com.dalrilin.portal.dialog.leftButton
import com.dalrilin.portal.dialog.rightButton

class AskAgainDialogBuilder(private val result: PermissionResult): (AlertBuilder) -> Unit {

    override fun invoke(builder: AlertBuilder) {
        builder.leftButton(android.R.string.no) {

        }
        builder.rightButton(android.R.string.ok) {
            result.askAgain()
        }
    }
}

// Stand-in for the RuntimePermission library by florent37 (com.github.florent37.runtimepermission),
// written for this project: the answer to a permission request.
package com.github.florent37.runtimepermission

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.github.florent37.runtimepermission.kotlin.KotlinRuntimePermission

class PermissionResult internal constructor(
    private val request: KotlinRuntimePermission,
    val accepted: List<String>,
    val denied: List<String>,
    val foreverDenied: List<String>
) {
    /** Some permission was refused, and may be asked again. */
    fun hasDenied(): Boolean = denied.isNotEmpty()

    /** Some permission was refused with "don't ask again"; only the app settings can grant it. */
    fun hasForeverDenied(): Boolean = foreverDenied.isNotEmpty()

    /** Requests the same permissions again, with the same callbacks. */
    fun askAgain() {
        request.ask()
    }

    /** Opens this app's page in the system settings. */
    fun goToSettings() {
        val activity = request.activity
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", activity.packageName, null)
        )
        activity.startActivity(intent)
    }
}

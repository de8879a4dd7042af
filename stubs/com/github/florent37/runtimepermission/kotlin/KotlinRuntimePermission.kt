// Stand-in for the RuntimePermission library by florent37
// (com.github.florent37.runtimepermission.kotlin), written for this project: asking for runtime
// permissions from an activity or a fragment, decided by the real permission state.
package com.github.florent37.runtimepermission.kotlin

import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.github.florent37.runtimepermission.PermissionFragment
import com.github.florent37.runtimepermission.PermissionResult

/**
 * Runs [acceptedblock] at once when every permission is already granted; otherwise requests them
 * and runs it, or the onDeclined block, on the answer.
 */
fun FragmentActivity.askPermission(
    vararg permissions: String,
    acceptedblock: (PermissionResult) -> Unit
): KotlinRuntimePermission =
    KotlinRuntimePermission(this, { supportFragmentManager }, permissions.toList(), acceptedblock).also { it.ask() }

/** As on an activity; the request goes through this fragment's child fragments. */
fun Fragment.askPermission(
    vararg permissions: String,
    acceptedblock: (PermissionResult) -> Unit
): KotlinRuntimePermission =
    KotlinRuntimePermission(requireActivity(), { childFragmentManager }, permissions.toList(), acceptedblock)
        .also { it.ask() }

class KotlinRuntimePermission internal constructor(
    internal val activity: FragmentActivity,
    private val fragmentManager: () -> FragmentManager,
    private val permissions: List<String>,
    private val accepted: (PermissionResult) -> Unit
) {
    private var declined: ((PermissionResult) -> Unit)? = null

    fun onDeclined(block: (PermissionResult) -> Unit): KotlinRuntimePermission {
        declined = block
        return this
    }

    internal fun ask() {
        if (permissions.all { isGranted(it) }) {
            accepted(PermissionResult(this, permissions, emptyList(), emptyList()))
            return
        }
        val fragment = PermissionFragment()
        fragment.listener = { answered, grantResults -> onAnswer(answered, grantResults) }
        fragmentManager().beginTransaction()
            .add(fragment, PermissionFragment.TAG)
            .commitNowAllowingStateLoss()
        fragment.request(permissions.toTypedArray())
    }

    private fun onAnswer(answered: Array<String>, grantResults: IntArray) {
        val acceptedList = mutableListOf<String>()
        val deniedList = mutableListOf<String>()
        val foreverDeniedList = mutableListOf<String>()
        for (permission in permissions) {
            val index = answered.indexOf(permission)
            val granted = if (index >= 0 && index < grantResults.size) {
                grantResults[index] == PackageManager.PERMISSION_GRANTED
            } else {
                isGranted(permission)
            }
            when {
                granted -> acceptedList.add(permission)
                ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) -> deniedList.add(permission)
                else -> foreverDeniedList.add(permission)
            }
        }
        val result = PermissionResult(this, acceptedList, deniedList, foreverDeniedList)
        if (deniedList.isEmpty() && foreverDeniedList.isEmpty()) accepted(result) else declined?.invoke(result)
    }

    private fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
}

// Stand-in for the RuntimePermission library by florent37 (com.github.florent37.runtimepermission),
// written for this project: a headless fragment that makes the request and receives the answer.
package com.github.florent37.runtimepermission

import android.os.Bundle
import androidx.fragment.app.Fragment

class PermissionFragment : Fragment() {

    internal var listener: ((permissions: Array<String>, grantResults: IntArray) -> Unit)? = null

    internal fun request(permissions: Array<String>) {
        requestPermissions(permissions, REQUEST_CODE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment restored after a configuration change has lost its callbacks.
        if (listener == null) remove()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        val listener = listener
        remove()
        listener?.invoke(permissions, grantResults)
    }

    private fun remove() {
        listener = null
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }

    internal companion object {
        const val TAG = "RuntimePermissionFragment"
        const val REQUEST_CODE = 23
    }
}

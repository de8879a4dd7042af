// Stand-in for Google Play services tasks (com.google.android.gms.tasks), written for this
// project: an already finished operation whose listeners run on the main thread.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

class Task<T> internal constructor(val isSuccessful: Boolean) {

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
        return this
    }

    companion object {
        internal fun <T> failed(): Task<T> = Task(false)
    }
}

/*
 * A no-argument callback object whose invocation has no effect at all.
 */
package com.dalrilin.portal.main

object ResumeAction : () -> Unit {
    override fun invoke() {
        // do nothing
    }
}

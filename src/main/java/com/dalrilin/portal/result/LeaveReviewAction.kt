package com.dalrilin.portal.result

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.dalrilin.portal.dialog.AlertBuilder
import com.dalrilin.portal.dialog.leftButton
import com.dalrilin.portal.dialog.rightButton

class LeaveReviewAction(private val activity: Activity) : (AlertBuilder) -> Unit {
    override fun invoke(builder: AlertBuilder) {
        // No only closes the dialog.
        builder.leftButton(android.R.string.no)
        // OK opens this app's store page, as the side menu's rate button does.
        builder.rightButton(android.R.string.ok) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
        }
    }
}

package com.dalrilin.portal.result

import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import com.dalrilin.portal.R
import com.dalrilin.portal.dialog.AlertBuilder
import com.dalrilin.portal.dialog.leftButton
import com.dalrilin.portal.dialog.rightButton

class SaveDialogAction(private val activity: Activity, private val info: SaveInfo) : (AlertBuilder) -> Unit {
    override fun invoke(builder: AlertBuilder) {
        // Open shows the saved picture in a viewer, reading it through the FileProvider uri.
        builder.leftButton(R.string.open_picture) {
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".my.package.name.provider", info.file)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "image/png")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(intent)
        }
        // OK only closes the dialog.
        builder.rightButton(android.R.string.ok)
    }
}

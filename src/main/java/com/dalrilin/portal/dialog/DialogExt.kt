/*
 * Builds alert dialogs from a custom layout, filling in the message and up to two buttons from an
 * AlertBuilder block. createDialog inflates the layout and runs the init block to collect
 * DialogModels. It binds each model to the left or right button view, then creates the dialog with
 * a transparent window and ties it to an optional Lifecycle. The showDialog overloads pass their
 * owner's lifecycle, so an open dialog is dismissed when that owner is destroyed.
 */
package com.dalrilin.portal.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dalrilin.portal.R

fun Context.createDialog(
    message: String,
    init: (AlertBuilder.() -> Unit)? = null,
    lifecycle: Lifecycle?
): AlertDialog {
    val builder = AlertDialog.Builder(this)
    val customView =
        LayoutInflater.from(this).inflate(R.layout.custom_dialog_container, null) as ViewGroup
    builder.setView(customView)
    val font = ResourcesCompat.getFont(this, R.font.proximanova_regular)
    val txtMessage = customView.findViewById<TextView>(R.id.custom_dialog_message)
    txtMessage.text = message
    txtMessage.typeface = font
    val builderModel = AlertBuilder()
    init?.invoke(builderModel)
    val items = builderModel.items
    // Hides the whole button row when init is null or adds no buttons.
    if (items.isEmpty()) {
        customView.findViewById<View>(R.id.custom_dialog_button_container).visibility = View.GONE
    }
    // Declared before the loop so the click listeners can capture it. It is assigned at create
    // below, before the dialog can be shown or clicked.
    var dialog: AlertDialog? = null
    for (model in items) {
        // Two models for the same side share one view, so the later model's title and listener
        // replace the earlier one's.
        val txtButton = when(model.type) {
            Type.LEFT -> customView.findViewById<TextView>(R.id.custom_dialog_left_button)
            Type.RIGHT -> customView.findViewById<TextView>(R.id.custom_dialog_right_button)
        }
        txtButton.typeface = font
        txtButton.text = model.title
        txtButton.visibility = View.VISIBLE
        txtButton.setOnClickListener {
            model.clickListener?.invoke()
            if (model.dismissDialog) dialog?.dismiss()
        }
    }
    dialog = builder.create()
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    attachDialogToLifecycle(dialog, lifecycle, items)
    return dialog
}

private fun attachDialogToLifecycle(dialog: AlertDialog?, lifecycle: Lifecycle?, items: MutableList<DialogModel>) {
    // Dismisses the dialog when the owner is destroyed; released again once the dialog is dismissed
    var observer: LifecycleObserver? = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            dialog?.dismiss()
        }
    }
    dialog?.setOnDismissListener {
        observer?.let { lifecycle?.removeObserver(it) }
        items.forEach { it.clickListener = null }
        observer = null
    }
    // With a null lifecycle nothing is observed, and the dismiss listener only clears the click
    // listeners.
    observer?.let { lifecycle?.addObserver(it) }
}

fun AppCompatActivity.showDialog(message: String, init: (AlertBuilder.() -> Unit)? = null) =
    createDialog(message, init, lifecycle).show()

fun AppCompatActivity.showDialog(@StringRes stringRes: Int, init: (AlertBuilder.() -> Unit)? = null) =
    showDialog(getString(stringRes), init)

fun Fragment.showDialog(message: String, init: (AlertBuilder.() -> Unit)? = null) {
    // Shows nothing when the fragment has no context.
    context?.createDialog(message, init, lifecycle)?.show()
}

fun Fragment.showDialog(@StringRes messageRes: Int, init: (AlertBuilder.() -> Unit)? = null) =
    showDialog(getString(messageRes), init)

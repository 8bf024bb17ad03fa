// Stand-in for Anko's alert builder (Anko isn't served here): just what the app calls, on
// android.app.AlertDialog.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

class AlertBuilder(context: Context) {
    val builder = AlertDialog.Builder(context)

    fun positiveButton(buttonText: Int, onClicked: (DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(buttonText: Int, onClicked: (DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun show(): AlertDialog = builder.show()
}

/**
 * Title and init are required here, while Anko makes both optional.
 */
fun Context.alert(message: Int, title: Int, init: AlertBuilder.() -> Unit): AlertBuilder =
    AlertBuilder(this).apply {
        builder.setMessage(message)
        builder.setTitle(title)
        init()
    }

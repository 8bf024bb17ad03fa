/*
 * Dialog callback that ignores the dialog, for buttons needing no action.
 */
package app.paint.presenter

import android.content.DialogInterface

object NoOpDialogListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // no op
    }
}

/*
 * A shared handler that does nothing with the dialog it receives.
 */
package app.main

import android.content.DialogInterface

class DialogDismissFunction: (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
    }

    companion object{
        val instance = DialogDismissFunction()
    }
}

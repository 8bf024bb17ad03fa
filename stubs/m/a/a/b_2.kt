// Stand-in for Anko's dialog click adapter, under the name the app calls it.
package m.a.a

import android.content.DialogInterface

object b_2 {
    fun b(onClicked: (DialogInterface) -> Unit) = DialogInterface.OnClickListener { dialog, _ -> onClicked(dialog) }
}

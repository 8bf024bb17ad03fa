/*
 * Confirm handler for a delete dialog: if a user is signed in and owns the image, it launches a
 * delete through the presenter, then always reloads the original image.
 */
package app.paint.presenter

import android.content.DialogInterface
import kotlinx.coroutines.launch

class DeleteConfirmListener(
    val activityOwner: PaintActivityOwner
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        activityOwner.activity.userLazy.value?.let { user ->
            // the saved copy is only deleted when the image path belongs to the signed-in user
            if (activityOwner.activity.imageUrl!!.contains(user.uid)) {
                val presenter = activityOwner.activity.presenter
                val userId = user.uid
                val categoryId = activityOwner.activity.categoryIdLazy.value!!
                val imageName = activityOwner.activity.fileNameLazy.value!!
                // The delete runs asynchronously, so the reload below does not wait for it.
                presenter.launch {
                    DeleteImageContinuation(presenter, userId, categoryId, imageName).run()
                }
            }
        }
        // Runs even with no signed-in user or a skipped delete.
        activityOwner.activity.loadImage(activityOwner.activity.originalUrlLazy.value!!, 0L)
    }
}

/*
 * Encodes a bitmap as PNG, saves the bytes through the repository and reports the saved image's
 * url and modification time to the attached view.
 */
package app.paint.presenter

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

class SaveImageContinuation(
    val presenter: PaintPresenter,
    val bitmap: Bitmap,
    val userId: String,
    val categoryId: String,
    val imageName: String,
    val startMenu: Boolean
) {
    suspend fun run() {
        val baos = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect on it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val data = baos.toByteArray()
        val saved = presenter.saveImage.repository.saveImage(userId, categoryId, imageName, data).getOrNull()
        // A failed save still notifies the view, with a null url and time.
        presenter.view?.onImageSaved(startMenu, saved?.first, saved?.second)
    }
}

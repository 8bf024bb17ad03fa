/*
 * Deletes a saved image via the repository; the view hears only of success, and failures pass
 * silently.
 */
package app.paint.presenter

class DeleteImageContinuation(
    val presenter: PaintPresenter,
    val userId: String,
    val categoryId: String,
    val imageName: String
) {
    suspend fun run() {
        if (presenter.deleteImage.repository.deleteImage(userId, categoryId, imageName).isSuccess) {
            presenter.view?.onImageDeleted()
        }
    }
}

package app.paint.presenter

import app.base.BasePresenter
import app.data.store.ImageDeleter
import app.data.store.ImageStore
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * Presenter for Paint screen.
 *
 * Handles saving and deleting paintings in storage.
 *
 * @property saveImage Store used for saving images
 * @property deleteImage Store used for deleting images
 */
class PaintPresenter(
    val saveImage: ImageStore,
    val deleteImage: ImageDeleter,
    uiContext: CoroutineContext = Dispatchers.Main
) : BasePresenter<PaintPresenter.PaintView>(uiContext) {

    /**
     * View interface for Paint screen.
     */
    interface PaintView : BasePresenter.BaseView {
        /**
         * Invoked when image save completes.
         *
         * @param imageUrl The URL of the saved image, or null if saving failed
         * @param modified The modification time of the saved image, or null if saving failed
         */
        fun onImageSaved(startMenu: Boolean, imageUrl: String?, modified: Long?)

        /**
         * Invoked when image deletion completes.
         */
        fun onImageDeleted()
    }

    /**
     * Nothing is started on attach. Save and delete results reach the view through nullable view
     * calls, so results that arrive while the view is detached are dropped.
     */
    override fun onViewAttached() {
    }
}

/*
 * Builds the paint screen's presenter from a freshly made Firebase-backed repository.
 */
package com.lorveno.paintbynumbers.mobile.paint

import app.data.store.ImageDeleter
import app.data.store.ImageStore
import app.images.repository.FirestoreImageRepository
import app.paint.presenter.PaintPresenter

/**
 * One repository is shared by the store and the deleter. The lazy in the activity makes one
 * presenter per activity instance.
 */
object PresenterProvider : () -> PaintPresenter {

    override fun invoke(): PaintPresenter {
        // A new repository is made on every call, so no two presenters share one.
        val repository = FirestoreImageRepository()
        return PaintPresenter(ImageStore(repository), ImageDeleter(repository))
    }
}

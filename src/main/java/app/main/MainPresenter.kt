/*
 * Loads categories once the view is attached, and loads images for a category when asked. Both
 * loads run as coroutines in the BasePresenter scope and send results only to a view that is
 * attached. A failed category load is ignored without any message. Images are sorted with badged
 * ones first before they are shown.
 */
package app.main

import app.base.BasePresenter
import app.data.Category
import app.data.ColoringImage
import app.data.repository.CategoryRepository
import app.data.repository.ImageRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class MainPresenter(
    private val getCategories: CategoryRepository,
    private val getImages: ImageRepository,
    uiContext: CoroutineContext = Dispatchers.Main
): BasePresenter<MainPresenter.MainView>(uiContext) {

    override fun onViewAttached() {
        launch {
            // Both repositories are reached through their repository property, and the call
            // returns a Result.
            val result = getCategories.repository.getCategories()
            if (result.isSuccess) {
                view?.showCategories(result.getOrDefault(emptyList()))
            }
        }
    }

    fun loadImagesForCategory(userId: String?, categoryId: String) {
        //show loading
        view?.showLoading()
        launch {
            val result = getImages.repository.getImages(userId, categoryId)
            if (result.isSuccess) {
                view?.hideLoading()
                view?.showImages(result.getOrDefault(emptyList()).sortedWith(ByBadgeComparator()))
            } else {
                view?.hideLoading()
            }
        }
    }

    /**
     * Orders by showBadge only, with badged images first. sortedWith is stable, so order within
     * each group is kept.
     */
    class ByBadgeComparator : Comparator<ColoringImage> {
        override fun compare(o1: ColoringImage, o2: ColoringImage): Int {
            return compareValues(o2.showBadge, o1.showBadge)
        }
    }

    interface MainView: BasePresenter.BaseView {
        fun showImages(list: List<ColoringImage>)
        fun showCategories(categories: List<Category>)
    }

}

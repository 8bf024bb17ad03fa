/*
 * Presenters run coroutines on the UI context combined with one Job, so cancelling that job stops
 * every coroutine launched through this scope. The view stays null until it is attached.
 */
package app.base

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

abstract class BasePresenter<V : BasePresenter.BaseView>(private val uiContext: CoroutineContext) : CoroutineScope {
    var job: Job = Job()

    override val coroutineContext: CoroutineContext
        get() = uiContext + job

    var view: V? = null

    abstract fun onViewAttached()

    interface BaseView {
        fun showLoading()
        fun hideLoading()
    }
}

/*
 * Base activity that locks orientation by the R.bool.mobile flag, refreshes purchases on every
 * create, and owns one adaptive banner AdView whose pause, resume and destroy follow the
 * activity's own. The AdView is created lazily on first use of adView, at the latest in onResume,
 * and sizes itself from the ad container, so a subclass must have set a layout holding that
 * container by then. Subclasses supply the ad unit id and call loadAd to request a banner.
 */
package app.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.ViewIds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.lorveno.kidscoloring.R
import com.lorveno.paintbynumbers.ColoringKidsApplication
import com.lorveno.paintbynumbers.mobile.payments.BillingClientLifecycle

abstract class BaseAdActivity : AppCompatActivity() {


    private val adViewLazy = lazy {
        AdView(this).apply {
            adUnitId = this@BaseAdActivity.getAdUnitId()
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val density = displayMetrics.density
            // The non-null cast throws if the current layout has no view with this id.
            val container = findCachedView(ViewIds.adViewContainer) as FrameLayout
            // The container's width is 0 until it has been laid out, and then the display width is
            // used.
            var adWidthPixels = container.width.toFloat()
            if (adWidthPixels == 0f) {
                adWidthPixels = displayMetrics.widthPixels.toFloat()
            }
            // Converts pixels to dp, e.g. 1080 px at density 2.75 gives 392 after truncation.
            val adWidth = (adWidthPixels / density).toInt()
            setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this@BaseAdActivity, adWidth))
        }
    }
    private val billingLifecycleLazy = lazy {
        (application as ColoringKidsApplication).billingClientLifecycle
    }
    val analytics = lazy {
        FirebaseAnalytics.getInstance(this)
    }

    abstract fun getAdUnitId(): String

    val billingLifecycle: BillingClientLifecycle get() = billingLifecycleLazy.value

    val adView: AdView get() = adViewLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = when {
            resources.getBoolean(R.bool.mobile) -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        super.onCreate(savedInstanceState)
        billingLifecycle.updatePurchases()
    }

    override fun onDestroy() {
        adView.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        adView.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView.resume()
    }

    fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private var cachedViews: HashMap<Int, View?>? = null

    // Looks up a view by id once and caches it for later calls
    open fun findCachedView(resId: Int): View? {
        // A hit returns the stored view. A null lookup is stored but still misses through the
        // elvis, so ids that are not found are searched again on each call. The first call only
        // creates the map and recurses once.
        cachedViews?.let {
            return it[resId] ?: findViewById<View>(resId).also { view ->
                it[resId] = view
            }
        }
        cachedViews = HashMap()
        return findCachedView(resId)
    }
}

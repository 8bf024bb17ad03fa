/*
 * Checks the ad banners, the remove-ads purchase flow and the privacy-policy routes across the
 * main, paint and finish screens. A banner counts as shown when its container is visible and holds
 * a single AdView that has a request. The rewarded-video time is written straight into the default
 * shared preferences, and purchases are injected through the billing client's addPurchase. Results
 * are read from Robolectric shadows of dialogs, logs, started intents and the package manager.
 */
package com.lorveno.paintbynumbers

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.base.CustomTabsLauncher
import app.ui.BaseAdActivity
import app.ui.payment.PaymentDialog
import b.b.a.a.h_2
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.lorveno.kidscoloring.R
import com.lorveno.paintbynumbers.mobile.common.WebViewActivity
import com.lorveno.paintbynumbers.mobile.finish.FinishPaintActivity
import com.lorveno.paintbynumbers.mobile.main.MainActivity
import com.lorveno.paintbynumbers.mobile.paint.PaintActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

class BillingAndAdsTest : AppTest() {
    /**
     * Every policy route must open this address.
     */
    private val policy = "https://www.iubenda.com/privacy-policy/POLICY_ID"

    /**
     * The activity is built through setup, so it is created, started and resumed before the test
     * reads it.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The three screens with a banner, each started as the app starts it. */
    private fun screens(): List<BaseAdActivity> = listOf(
        main(),
        Robolectric.buildActivity(PaintActivity::class.java, Intent(app, PaintActivity::class.java)
            .putExtra("extra_image_url", "catalogue/animals/cat.png")).setup().get(),
        Robolectric.buildActivity(FinishPaintActivity::class.java, Intent(app, FinishPaintActivity::class.java)
            .putExtra("extra_image_url", "catalogue/animals/cat.png")).setup().get())

    /** Whether the screen's banner is added, loaded and shown. */
    private fun bannerShown(activity: BaseAdActivity): Boolean {
        val container = activity.findViewById<FrameLayout>(R.id.adViewContainer)
        // singleOrNull makes zero banners, or several, count as not shown.
        val banner = (0 until container.childCount).map { container.getChildAt(it) }.filterIsInstance<AdView>().singleOrNull()
        return container.visibility == View.VISIBLE && banner?.request != null
    }

    /**
     * Stores the time as if the video had been seen minutesAgo minutes before now, under the key
     * the screens read; commit writes it before the next screen starts.
     */
    private fun videoSeen(minutesAgo: Long) = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)
        .edit().putLong("ad_video_seen", System.currentTimeMillis() - minutesAgo * 60_000).commit()

    private fun removeAdsOffered(activity: MainActivity): Boolean {
        // A waitUntil of true runs the main looper once, so the menu reflects the latest state.
        waitUntil { true }
        return activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.removeAds).isVisible
    }

    @Test
    fun everyScreenShowsItsBannerUntilAVideoWasSeenWithinADay() {
        // Each screen must show its banner and use its own ad unit.
        val banners = screens().onEach { assertTrue(bannerShown(it)) }.map { it.adView.adUnitId }
        assertEquals(listOf("main-banner", "paint-banner", "finish-banner"), banners)
        // Hours are counted whole: 24 h 59 min ago still counts as within the day, 25 h does not.
        videoSeen(24 * 60 + 59)
        screens().forEach { assertFalse(bannerShown(it)) }
        videoSeen(25 * 60)
        screens().forEach { assertTrue(bannerShown(it)) }
    }

    @Test
    fun theRemoveAdsItemFollowsTheBanner() {
        assertTrue(removeAdsOffered(main()))
        videoSeen(0)
        assertFalse(removeAdsOffered(main()))
    }

    @Test
    fun aBoughtRemoveAdsHidesEveryBanner() {
        // A purchase added as the store would add it hides the banners even on screens built
        // afterwards, and no dialog appears for it.
        app.billingClientLifecycle.billingClient.addPurchase(h_2("remove_ads", "token"))
        screens().forEach { assertFalse(bannerShown(it)) }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun removeAdsOffersTheStorePriceAndPayEndsUnpaid() {
        val activity = main()
        shadowOf(activity).clickMenuItem(R.id.removeAds)
        val dialog = ShadowDialog.getLatestDialog() as PaymentDialog
        // The price comes from the product details the billing client fetched at start.
        assertEquals("€1.99", dialog.findViewById<TextView>(R.id.tvSelectedPlanMoney).text.toString())
        assertEquals("show_payment_dialog", FirebaseAnalytics.getInstance(app).events.last())
        dialog.findViewById<View>(R.id.btnPay).performClick()
        // Pay reaches launchBillingFlow, which logs a failed response for remove_ads. The dialog,
        // the banner and the empty purchases then show that nothing was bought.
        assertTrue(ShadowLog.getLogsForTag("BillingLifecycle").any { it.msg == "launchBillingFlow: BillingResponse 3 The stand-in store takes no payment for remove_ads" })
        assertTrue(dialog.isShowing)
        assertTrue(bannerShown(activity))
        assertEquals(emptyList<h_2>(), app.billingClientLifecycle.purchases.value)
    }

    @Test
    fun aPurchaseWhileTheDialogIsOpenThanksTheUser() {
        val activity = main()
        shadowOf(activity).clickMenuItem(R.id.removeAds)
        val payment = ShadowDialog.getLatestDialog() as PaymentDialog
        val purchase = h_2("remove_ads", "token")
        // A purchase arriving while the dialog is open closes the dialog, hides the banner, shows
        // the thank-you alert, logs the event and is acknowledged.
        app.billingClientLifecycle.billingClient.addPurchase(purchase)
        assertFalse(bannerShown(activity))
        assertFalse(payment.isShowing)
        assertEquals(activity.getString(R.string.payment_dialog_done_message), shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message)
        assertEquals("subscription_paid", FirebaseAnalytics.getInstance(app).events.last())
        assertTrue(purchase.isAcknowledged)
        assertTrue(ShadowLog.getLogsForTag("BillingLifecycle").any { it.msg == "acknowledgePurchase: 0 " })
        // The remove-ads item disappears together with the banner.
        assertFalse(removeAdsOffered(activity))
    }

    @Test
    fun theBillingClientConnectsAtStartAndEveryScreenRefreshesThePurchases() {
        val billing = app.billingClientLifecycle
        // Setup already finished when the app started, so the product details are in place before
        // any screen opens.
        assertTrue(billing.billingClient.isReady)
        assertEquals("remove_ads", billing.skusWithSkuDetails.value!!.getValue("remove_ads").b.getString("productId"))
        for (screen in listOf(MainActivity::class.java, FinishPaintActivity::class.java)) {
            // The purchases are cleared first, so the assertion below proves that the screen's own
            // refresh set them.
            billing.purchases.value = null
            // Only create runs, so the refresh must happen by onCreate.
            Robolectric.buildActivity(screen, Intent().putExtra("extra_image_url", "none")).create()
            assertEquals(emptyList<h_2>(), billing.purchases.value)
        }
    }

    @Test
    fun thePolicyOpensInACustomTabOrElseInTheWebView() {
        val activity = main()
        // With no Custom Tabs browser installed, the privacy item opens WebViewActivity.
        shadowOf(activity).clickMenuItem(R.id.privacy)
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, web).setup().get()
        assertEquals(policy, shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        shadowOf(page).clickMenuItem(android.R.id.home)
        assertTrue(page.isFinishing)

        // A browser that views the page but has no Custom Tabs service is not enough.
        val pm = shadowOf(app.packageManager)
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(policy)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.example.browser"; name = "Browser" } })
        CustomTabsLauncher().openPrivacyPolicy(activity)
        assertEquals(WebViewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Registering the Custom Tabs service for the same package makes that browser eligible.
        pm.addResolveInfoForIntent(Intent("android.support.customtabs.action.CustomTabsService").setPackage("org.example.browser"),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "org.example.browser"; name = "Tabs" } })
        try {
            CustomTabsLauncher().openPrivacyPolicy(activity)
            val tab = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, tab.action)
            assertEquals("org.example.browser", tab.`package`)
            assertEquals(policy, tab.dataString)
            // The session extra is what a Custom Tabs intent carries and a plain view intent
            // lacks.
            assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"))
        } finally {
            // Resets the launcher's static cachedPackageName field to null by reflection, so later
            // tests start with it null.
            CustomTabsLauncher::class.java.getDeclaredField("cachedPackageName").apply { isAccessible = true }.set(null, null)
        }
    }

    @Test
    fun thePaymentDialogLinksToThePolicy() {
        val activity = main()
        shadowOf(activity).clickMenuItem(R.id.removeAds)
        (ShadowDialog.getLatestDialog() as PaymentDialog).findViewById<View>(R.id.btnPolicy).performClick()
        // The dialog's policy button passes the policy address as extra_url.
        assertEquals(policy, shadowOf(activity).nextStartedActivity.getStringExtra("extra_url"))
    }
}

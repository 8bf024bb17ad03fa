/*
 * Opens the privacy policy page in a Custom Tab tied to one browser package, or in WebViewActivity
 * when no installed browser supports Custom Tabs. getPackageNameToUse makes that choice by
 * querying PackageManager. It stores the result in a companion field that every instance shares,
 * so the lookup repeats only while no package has been found. hasSpecializedHandlerIntents decides
 * whether the system default browser is used or a fixed preference list is checked instead.
 */
package app.base

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.lorveno.kidscoloring.R
import com.lorveno.paintbynumbers.mobile.common.WebViewActivity

class CustomTabsLauncher {

    fun openPrivacyPolicy(context: Context) {
        // The builder gets a null session, so the tab is not bound to a prepared
        // CustomTabsSession.
        val customTabsIntent = CustomTabsIntent.Builder(null)
            .setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .setShowTitle(true)
            .setInstantAppsEnabled(true)
            .build()
        val packageName = getPackageNameToUse(context)
        if (packageName == null) {
            // No browser supports Custom Tabs: open the page in the in-app web view
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("extra_url", PRIVACY_POLICY_URL)
            context.startActivity(intent)
        } else {
            // Pinning the package sends the URL straight to the chosen browser instead of to any
            // handler of the view intent.
            customTabsIntent.intent.setPackage(packageName)
            customTabsIntent.launchUrl(context, Uri.parse(PRIVACY_POLICY_URL))
        }
    }

    private fun getPackageNameToUse(context: Context): String? {
        // Only a non-null result ends the lookup early; a stored null is queried again on the next
        // call.
        if (cachedPackageName != null) return cachedPackageName
        val pm: PackageManager = context.packageManager
        val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY_URL))
        val defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0)
        var defaultViewHandlerPackageName: String? = null
        if (defaultViewHandlerInfo != null) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName
        }
        val resolvedActivityList = pm.queryIntentActivities(activityIntent, 0)
        val packagesSupportingCustomTabs = ArrayList<String>()
        for (info in resolvedActivityList) {
            // A package counts as supporting Custom Tabs only if it exposes a service for the
            // Custom Tabs connection action.
            val serviceIntent = Intent()
            serviceIntent.action = ACTION_CUSTOM_TABS_CONNECTION
            serviceIntent.setPackage(info.activityInfo.packageName)
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName)
            }
        }
        // With exactly one supporter, that package is chosen. With several, the default handler
        // wins unless a specialized handler exists; otherwise the fixed package constants are
        // tried in the order written.
        cachedPackageName = when {
            packagesSupportingCustomTabs.isEmpty() -> null
            packagesSupportingCustomTabs.size == 1 -> packagesSupportingCustomTabs[0]
            !defaultViewHandlerPackageName.isNullOrEmpty() && !hasSpecializedHandlerIntents(context, activityIntent) && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName) -> defaultViewHandlerPackageName
            packagesSupportingCustomTabs.contains(STABLE_PACKAGE) -> STABLE_PACKAGE
            packagesSupportingCustomTabs.contains(BETA_PACKAGE) -> BETA_PACKAGE
            packagesSupportingCustomTabs.contains(DEV_PACKAGE) -> DEV_PACKAGE
            packagesSupportingCustomTabs.contains(LOCAL_PACKAGE) -> LOCAL_PACKAGE
            else -> null
        }
        return cachedPackageName
    }

    /**
     * Returns true as soon as one handler's resolved filter has both data authorities and data
     * paths and carries activity info. A handler missing either of these is skipped, and a
     * RuntimeException from the query gives false.
     */
    private fun hasSpecializedHandlerIntents(context: Context, intent: Intent): Boolean {
        try {
            val pm = context.packageManager
            val handlers = pm.queryIntentActivities(
                intent,
                PackageManager.GET_RESOLVED_FILTER
            )
            if (handlers == null || handlers.size == 0) {
                return false
            }
            for (resolveInfo in handlers) {
                val filter = resolveInfo.filter ?: continue
                if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0) continue
                if (resolveInfo.activityInfo == null) continue
                return true
            }
        } catch (e: RuntimeException) {
        }
        return false
    }

    companion object {
        /**
         * Lives in the companion, so the cached choice outlasts each instance and lasts for the
         * life of the process.
         */
        private var cachedPackageName: String? = null
        private const val ACTION_CUSTOM_TABS_CONNECTION =
            "android.support.customtabs.action.CustomTabsService"
        private const val PRIVACY_POLICY_URL = "https://www.iubenda.com/privacy-policy/POLICY_ID"
        private const val LOCAL_PACKAGE = "com.google.android.apps.chrome"
        private const val STABLE_PACKAGE = "com.android.chrome"
        private const val BETA_PACKAGE = "com.chrome.beta"
        private const val DEV_PACKAGE = "com.chrome.dev"
    }
}

/*
 * Sets up the app-wide services when the process starts. Glide is first given the app's own
 * components, and then the billing client is created and kept for all screens to share.
 */
package com.lorveno.paintbynumbers

import android.app.Application
import com.bumptech.glide.Glide
import com.lorveno.paintbynumbers.mobile.common.MyAppGlideModule
import com.lorveno.paintbynumbers.mobile.payments.BillingClientLifecycle

class ColoringKidsApplication : Application() {

    /**
     * Created at start, so the billing client connects before any screen asks for purchases.
     */
    lateinit var billingClientLifecycle: BillingClientLifecycle
        /**
         * Only onCreate assigns this, and reading it before then throws.
         */
        private set

    override fun onCreate() {
        super.onCreate()
        // No Glide module is generated at build time, so the app joins its own module here.
        val glide = Glide.get(this)
        MyAppGlideModule().registerComponents(this, glide, glide.registry)
        billingClientLifecycle = BillingClientLifecycle(this)
    }
}

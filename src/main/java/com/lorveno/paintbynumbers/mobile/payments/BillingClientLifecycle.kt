/*
 * Starts the billing connection as soon as it is built. Once setup reports OK, it fetches the
 * details of the remove_ads product and reads the existing purchases. Purchases from that read and
 * from later updates pass through processPurchases, which publishes them and acknowledges each
 * unacknowledged one. Screens observe the two LiveData fields and call updatePurchases to refresh.
 */
package com.lorveno.paintbynumbers.mobile.payments

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.ui.payment.AcknowledgeListener
import b.b.a.a.h_2
import com.android.billingclient.api.BillingClientImpl
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails

/**
 * Connects the billing client at start and keeps the store's product details and the user's
 * purchases in LiveData for the screens.
 */
class BillingClientLifecycle(context: Context) : PurchasesUpdatedListener {

    /**
     * Null until the client has connected; then the purchases the store knows, possibly empty.
     */
    val purchases = MutableLiveData<List<h_2>>()

    /**
     * The product details by product id.
     */
    val skusWithSkuDetails = MutableLiveData<Map<String, SkuDetails>>()

    /**
     * This is initialised before the init block that uses it, because Kotlin runs property
     * initialisers and init blocks in declaration order.
     */
    val billingClient = BillingClientImpl(context, this)

    init {
        billingClient.startConnection { billingResult ->
            Log.d(TAG, "onBillingSetupFinished: ${billingResult.a} ${billingResult.b}")
            // A failed setup leaves both LiveData fields unset, and nothing here retries.
            if (billingResult.a == BillingClientImpl.OK) {
                querySkuDetails()
                updatePurchases()
            }
        }
    }

    private fun querySkuDetails() {
        billingClient.querySkuDetailsAsync(listOf(SKU_REMOVE_ADS)) { billingResult, details ->
            Log.d(TAG, "onSkuDetailsResponse: ${billingResult.a} ${billingResult.b}")
            if (billingResult.a == BillingClientImpl.OK) {
                // The map is keyed by each detail's productId, so a later duplicate id replaces an
                // earlier one.
                skusWithSkuDetails.value = details.associateBy { it.b.optString("productId") }
            }
        }
    }

    /**
     * Reads the purchases again; nothing happens while the client isn't connected.
     */
    fun updatePurchases() {
        if (billingClient.isReady) {
            // The read is synchronous and sets purchases.value, which LiveData only allows on the
            // main thread.
            processPurchases(billingClient.queryPurchases())
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<h_2>?) {
        Log.d(TAG, "onPurchasesUpdated: ${billingResult.a} ${billingResult.b}")
        if (billingResult.a == BillingClientImpl.OK) {
            processPurchases(purchases)
        }
    }

    private fun processPurchases(list: List<h_2>?) {
        // A null list from an update is published as null.
        purchases.value = list
        // Purchases that are already acknowledged are skipped, and AcknowledgeListener receives
        // each acknowledgement's result.
        list?.filterNot { it.isAcknowledged }?.forEach { purchase ->
            billingClient.acknowledgePurchase(purchase.purchaseToken, AcknowledgeListener)
        }
    }

    companion object {
        private const val TAG = "BillingLifecycle"
        private const val SKU_REMOVE_ADS = "remove_ads"
    }
}

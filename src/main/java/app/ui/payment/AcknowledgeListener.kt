/*
 * Logs the a and b fields of each purchase acknowledgement result under the "BillingLifecycle" tag
 * and does nothing else; as a stateless object, one instance serves every call.
 */
package app.ui.payment

import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult

object AcknowledgeListener : AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        Log.d(
            "BillingLifecycle",
            "acknowledgePurchase: ${billingResult.a} ${billingResult.b}"
        )
    }
}

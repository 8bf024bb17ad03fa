/*
 * Shows the payment dialog for the "remove_ads" product: it logs a show event naming the opening
 * activity's class, displays the product price, and offers a privacy policy button. A pay click
 * reads the product again, fills a BillingFlowParams with that product alone, and runs the launch
 * inline on BillingClientImpl. The steps are readiness and parameter checks in a fixed order, an
 * extras Bundle, a Future awaited for up to 5000 ms, a response code check, and finally
 * ProxyBillingActivity started with the returned PendingIntent. The first failed step decides the
 * result, most early exits pass it to client.b, and the final result is only logged.
 */
package app.ui.payment

import android.app.Activity
import android.app.Dialog
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import app.ViewIds
import app.base.CustomTabsLauncher
import b.b.a.a.m_2
import b.b.a.a.n
import b.b.a.a.p
import b.b.a.a.u
import b.b.a.c.a
import com.android.billingclient.api.BillingClientImpl
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProxyBillingActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.lorveno.kidscoloring.R
import com.lorveno.paintbynumbers.ColoringKidsApplication
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class PaymentDialog(val activity: Activity) : Dialog(activity) {


    /**
     * Resolved on first use; the price display and the pay click share it.
     */
    private val billingLifecycle = lazy {
        (activity.application as ColoringKidsApplication).billingClientLifecycle
    }

    private val analytics = lazy {
        FirebaseAnalytics.getInstance(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_payment)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Origin is the opener's simple class name, e.g. "MainActivity" for a dialog built with a
        // MainActivity.
        analytics.value.logEvent("show_payment_dialog", Bundle().apply {
            putString("origin", activity::class.java.simpleName)
        })

        val paymentTextView = findViewById<TextView>(ViewIds.tvSelectedPlanMoney)
        val purchases = billingLifecycle.value.skusWithSkuDetails.value
        // This is null when SKU details have not arrived or lack "remove_ads", and the TextView
        // then shows no text.
        val productPrice = purchases?.get("remove_ads")?.let { skuDetail ->
            skuDetail.b.optString("price")
        }
        paymentTextView.text = productPrice

        val btnPay = findViewById<AppCompatButton>(ViewIds.btnPay)
        btnPay.setOnClickListener {
            // Read again at click time, so details that arrived after onCreate are used. A missing
            // entry leaves skuDetails null, which ends in u.k at the skuId check.
            val purchases = billingLifecycle.value.skusWithSkuDetails.value
            val skuDetails = purchases?.get("remove_ads")

            // Purchase parameters carrying only the selected product
            val flowParams = BillingFlowParams()
            // With these values, isSkuUpdate below is false, the first five terms of
            // hasExtraParams are false, and apiVersion can only be 9 or 6.
            flowParams.a = null
            flowParams.b = null
            flowParams.e = null
            flowParams.c = null
            flowParams.d = null
            flowParams.f = 0
            flowParams.g = skuDetails
            flowParams.h = false

            val lifecycle = billingLifecycle.value
            Log.i(
                "BillingLifecycle",
                "launchBillingFlow: sku: ${flowParams.g?.b?.optString("productId")}, oldSku: ${flowParams.c}"
            )

            // Only logs; the launch block checks readiness again and returns u.n.
            if (!lifecycle.billingClient.isReady) {
                Log.e("BillingLifecycle", "launchBillingFlow: BillingClient is not ready")
            }

            // The cast throws if billingClient is another implementation.
            val client = lifecycle.billingClient as BillingClientImpl
            // Validates the parameters and opens the purchase screen
            val billingResult: BillingResult = run launch@{
                if (!client.isReady) {
                    return@launch u.n.also { client.b(it) }
                }
                val selectedSku = flowParams.g
                val skuType = selectedSku?.b?.optString("type")
                val skuId = selectedSku?.b?.optString("productId")
                val hasRewardToken = selectedSku != null && selectedSku.b.has("rewardToken")

                // A null selectedSku also lands here, because the safe calls make skuId null, so
                // selectedSku is non-null past this point.
                if (skuId == null) {
                    a.g("BillingClient", "Please fix the input params. SKU can't be null.")
                    return@launch u.k.also { client.b(it) }
                }
                if (skuType == null) {
                    a.g("BillingClient", "Please fix the input params. SkuType can't be null.")
                    return@launch u.l.also { client.b(it) }
                }
                if (skuType == "subs" && !client.j) {
                    a.g("BillingClient", "Current client doesn't support subscriptions.")
                    return@launch u.p.also { client.b(it) }
                }
                val isSkuUpdate = flowParams.c != null
                if (isSkuUpdate && !client.k) {
                    a.g("BillingClient", "Current client doesn't support subscriptions update.")
                    return@launch u.q.also { client.b(it) }
                }
                // Any non-default value counts, so here g.a() returning non-null is enough to make
                // client.l required.
                val hasExtraParams = flowParams.h || flowParams.b != null || flowParams.a != null ||
                    flowParams.e != null || flowParams.f != 0 || flowParams.g.a() != null
                if (hasExtraParams && !client.l) {
                    a.g("BillingClient", "Current client doesn't support extra params for buy intent.")
                    return@launch u.h.also { client.b(it) }
                }
                // A reward token needs the same client.l flag and yields the same u.h.
                if (hasRewardToken && !client.l) {
                    a.g("BillingClient", "Current client doesn't support extra params for buy intent.")
                    return@launch u.h.also { client.b(it) }
                }

                a.f("BillingClient", "Constructing buy intent for $skuId, item type: $skuType")
                // With client.l, an extras Bundle goes into an n built for apiVersion. Otherwise a
                // sku update sends m_2 with the whole params, and anything else sends p with just
                // the id and type. Each goes to client.c with 5000, and its Future is awaited
                // below.
                val future: Future<*> = if (client.l) {
                    val bundle = Bundle()
                    bundle.putString("playBillingLibraryVersion", client.b_4)
                    // Only non-default values are written, so zero, null or empty parameters add
                    // no keys.
                    if (flowParams.f != 0) {
                        bundle.putInt("prorationMode", flowParams.f)
                    }
                    if (!TextUtils.isEmpty(flowParams.b)) {
                        bundle.putString("accountId", flowParams.b)
                    }
                    if (!TextUtils.isEmpty(flowParams.e)) {
                        bundle.putString("obfuscatedProfileId", flowParams.e)
                    }
                    if (flowParams.h) {
                        bundle.putBoolean("vr", true)
                    }
                    if (!TextUtils.isEmpty(flowParams.c)) {
                        bundle.putStringArrayList("skusToReplace", arrayListOf(flowParams.c))
                    }
                    if (!TextUtils.isEmpty(flowParams.d)) {
                        bundle.putString("oldSkuPurchaseToken", flowParams.d)
                    }
                    if (!TextUtils.isEmpty(flowParams.a)) {
                        bundle.putString("developerId", flowParams.a)
                    }
                    if (client.n && client.r) {
                        bundle.putBoolean("enablePendingPurchases", true)
                    }
                    if (selectedSku.b.optString("skuDetailsToken").isNotEmpty()) {
                        bundle.putString("skuDetailsToken", selectedSku.b.optString("skuDetailsToken"))
                    }
                    if (!TextUtils.isEmpty(selectedSku.a())) {
                        bundle.putString("skuPackageName", selectedSku.a())
                    }
                    // childDirected and underAgeOfConsent go out only with a reward token, and
                    // only when nonzero.
                    if (hasRewardToken) {
                        bundle.putString("rewardToken", selectedSku.b.optString("rewardToken"))
                        if (client.f != 0) {
                            bundle.putInt("childDirected", client.f)
                        }
                        if (client.g != 0) {
                            bundle.putInt("underAgeOfConsent", client.g)
                        }
                    }
                    if (!TextUtils.isEmpty(client.t)) {
                        bundle.putString("accountName", client.t)
                    }
                    // client.n true gives 9 whatever h is; with client.n false and h false, as set
                    // above, it gives 6.
                    val apiVersion = if (client.n) 9 else if (flowParams.h) 7 else 6
                    client.c(n(client, apiVersion, skuId, skuType, bundle), 5000L, null)
                } else if (isSkuUpdate) {
                    client.c(m_2(client, flowParams, skuId), 5000L, null)
                } else {
                    client.c(p(client, skuId, skuType), 5000L, null)
                }

                try {
                    // A timeout or cancellation maps to u.o. Any other exception, including a
                    // non-Bundle result failing the cast, maps to u.n.
                    val buyIntentBundle = future.get(5000L, TimeUnit.MILLISECONDS) as Bundle?
                    val responseCode = a.e(buyIntentBundle, "BillingClient")
                    val debugMessage = a.d(buyIntentBundle, "BillingClient")
                    // Only code 0 goes on to the purchase screen. Any other code is returned with
                    // the bundle's debug message after being passed to client.d.b_4.a_4.d, without
                    // a call to client.b.
                    if (responseCode != 0) {
                        a.g("BillingClient", "Unable to buy item, Error response code: $responseCode")
                        val resultBuilder = BillingResult.a()
                        resultBuilder.a = responseCode
                        resultBuilder.b = debugMessage
                        val result = resultBuilder.a()
                        client.d.b_4.a_4.d(result, null)
                        return@launch result
                    }
                    // The proxy activity gets the PendingIntent from the BUY_INTENT key and
                    // client.u_2 as result_receiver; a missing key puts a null extra.
                    val intent = Intent(activity, ProxyBillingActivity::class.java)
                    intent.putExtra("result_receiver", client.u_2)
                    intent.putExtra("BUY_INTENT", buyIntentBundle?.getParcelable<PendingIntent>("BUY_INTENT"))
                    activity.startActivity(intent)
                } catch (e: TimeoutException) {
                    // Both specific catches must stay above the Exception catch, which would
                    // otherwise take them.
                    a.g("BillingClient", "Time out while launching billing flow: ; for sku: $skuId; try to reconnect")
                    return@launch u.o.also { client.b(it) }
                } catch (e: CancellationException) {
                    a.g("BillingClient", "Time out while launching billing flow: ; for sku: $skuId; try to reconnect")
                    return@launch u.o.also { client.b(it) }
                } catch (e: Exception) {
                    a.g("BillingClient", "Exception while launching billing flow: ; for sku: $skuId; try to reconnect")
                    return@launch u.n.also { client.b(it) }
                }
                // Reached once startActivity returns; the purchase itself has not finished at this
                // point.
                u.m
            }
            // The result is only logged, and the dialog stays open either way.
            Log.d("BillingLifecycle", "launchBillingFlow: BillingResponse ${billingResult.a} ${billingResult.b}")
        }

        val btnPolicy = findViewById<AppCompatButton>(ViewIds.btnPolicy)
        btnPolicy.setOnClickListener {
            CustomTabsLauncher().openPrivacyPolicy(activity)
        }
    }
}

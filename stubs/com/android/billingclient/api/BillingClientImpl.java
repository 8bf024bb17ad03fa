// Stand-in for the Play Billing client and the store behind it. It sells one product, remove_ads,
// and answers every buy request unpaid; a purchase exists only when a test adds one.
package com.android.billingclient.api;

import android.content.Context;
import android.os.ResultReceiver;
import b.b.a.a.h_2;
import b.b.a.a.u;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import org.json.JSONException;

public class BillingClientImpl {
    public static final int OK = 0;
    /** The store's answer to a buy request: billing is unavailable. */
    public static final int BILLING_UNAVAILABLE = 3;
    private static final String PRODUCTS =
            "{\"productId\":\"remove_ads\",\"type\":\"inapp\",\"price\":\"€1.99\",\"title\":\"Remove ads\"}";

    // What the client supports: j subscriptions, k subscription updates, l extra buy parameters,
    // n and r pending purchases.
    public boolean j = true;
    public boolean k = true;
    public boolean l = true;
    public boolean n = true;
    public boolean r = true;
    /** The library version sent with buy requests. */
    public String b_4 = "stand-in";
    /** Child-directed and under-age-of-consent flags, and the account name. */
    public int f;
    public int g;
    public String t;
    public final Broadcasts d;
    public ResultReceiver u_2;

    private boolean ready;
    private final List<h_2> purchases = new ArrayList<>();

    public BillingClientImpl(Context context, PurchasesUpdatedListener listener) {
        d = new Broadcasts(listener);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        // Ready at once, and the listener is called before this method returns. Play Billing
        // instead binds to the store service and answers later.
        ready = true;
        listener.onBillingSetupFinished(u.m);
    }

    public void querySkuDetailsAsync(List<String> skus, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        try {
            SkuDetails product = new SkuDetails(PRODUCTS);
            if (skus.contains(product.b.optString("productId"))) found.add(product);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onSkuDetailsResponse(u.m, found);
    }

    public List<h_2> queryPurchases() {
        return new ArrayList<>(purchases);
    }

    public void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener listener) {
        for (h_2 purchase : purchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) purchase.acknowledged = true;
        }
        listener.onAcknowledgePurchaseResponse(u.m);
    }

    /** Hands a result with no purchases to the purchase listener. */
    public void b(BillingResult result) {
        d.b_4.a_4.d(result, null);
    }

    /** Runs a request to the store; the stand-in answers at once. */
    public <T> Future<T> c(Callable<T> request, long timeoutMillis, Runnable onTimeout) {
        // Runs the request on the calling thread and ignores timeoutMillis and onTimeout. Play
        // Billing runs it on a background thread and calls onTimeout on overrun.
        FutureTask<T> task = new FutureTask<>(request);
        task.run();
        return task;
    }

    /** For tests only: the store reports a purchase of the user's. */
    public void addPurchase(h_2 purchase) {
        purchases.add(purchase);
        d.b_4.a_4.d(u.m, queryPurchases());
    }

    public static class Broadcasts {
        public final Receiver b_4;

        Broadcasts(PurchasesUpdatedListener listener) {
            b_4 = new Receiver(listener);
        }
    }

    public static class Receiver {
        public final PurchasesUpdatedListener a_4;

        Receiver(PurchasesUpdatedListener listener) {
            a_4 = listener;
        }
    }
}

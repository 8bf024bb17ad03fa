// Stand-in for Play Billing's buy request, under the name the app calls it. The stand-in store
// answers every one unpaid.
package b.b.a.a;

import android.os.Bundle;
import com.android.billingclient.api.BillingClientImpl;
import java.util.concurrent.Callable;

public class p implements Callable<Bundle> {
    private final String sku;

    public p(BillingClientImpl client, String sku, String skuType) {
        this.sku = sku;
    }

    @Override
    public Bundle call() {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BillingClientImpl.BILLING_UNAVAILABLE);
        answer.putString("DEBUG_MESSAGE", "The stand-in store takes no payment for " + sku);
        return answer;
    }
}

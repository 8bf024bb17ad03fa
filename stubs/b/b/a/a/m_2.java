// Stand-in for Play Billing's subscription update request, answered like any other buy request.
package b.b.a.a;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;

public class m_2 extends p {
    public m_2(BillingClientImpl client, BillingFlowParams params, String sku) {
        super(client, sku, "subs");
    }
}

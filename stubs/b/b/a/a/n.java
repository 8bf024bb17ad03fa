// Stand-in for Play Billing's buy request with extra parameters, answered like any other.
package b.b.a.a;

import android.os.Bundle;
import com.android.billingclient.api.BillingClientImpl;

public class n extends p {
    public n(BillingClientImpl client, int apiVersion, String sku, String skuType, Bundle extraParams) {
        super(client, sku, skuType);
    }
}

// Stand-in for Play Billing's Purchase, under the name the app calls it: a() is the product id.
package b.b.a.a;

public class h_2 {
    private final String sku;
    private final String purchaseToken;
    /**
     * A plain settable field here, whereas Play Billing's Purchase reads its acknowledged state
     * from the purchase JSON.
     */
    public boolean acknowledged;

    public h_2(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String a() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}

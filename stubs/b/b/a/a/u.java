// Stand-in for Play Billing's ready-made results, under the names the app's pay flow calls them.
package b.b.a.a;

import com.android.billingclient.api.BillingResult;

public final class u {
    public static final BillingResult h = result(-2, "Client does not support extra params.");
    public static final BillingResult k = result(5, "SKU can't be null.");
    public static final BillingResult l = result(5, "SKU type can't be null.");
    public static final BillingResult m = result(0, "");
    public static final BillingResult n = result(-1, "Service disconnected.");
    public static final BillingResult o = result(-3, "Timeout communicating with service.");
    public static final BillingResult p = result(-2, "Client does not support subscriptions.");
    public static final BillingResult q = result(-2, "Client does not support subscription update.");

    private static BillingResult result(int code, String message) {
        BillingResult.Builder builder = BillingResult.a();
        builder.a = code;
        builder.b = message;
        return builder.a();
    }
}

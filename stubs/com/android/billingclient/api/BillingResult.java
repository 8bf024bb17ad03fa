// Stand-in for Play Billing's BillingResult (Play Billing isn't served here), under the names the
// app calls: a is the response code, b the debug message.
package com.android.billingclient.api;

public class BillingResult {
    public int a;
    public String b;

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        public int a;
        public String b;

        public BillingResult a() {
            BillingResult result = new BillingResult();
            result.a = a;
            result.b = b;
            return result;
        }
    }
}

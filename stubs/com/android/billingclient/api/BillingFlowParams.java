// Stand-in for Play Billing's purchase parameters, as the app's pay flow sets them: a developer id,
// b account id, c old SKU, d old purchase token, e profile id, f proration mode, g the product,
// h VR purchase.
package com.android.billingclient.api;

public class BillingFlowParams {
    public String a;
    public String b;
    public String c;
    public String d;
    public String e;
    public int f;
    public SkuDetails g;
    public boolean h;
}

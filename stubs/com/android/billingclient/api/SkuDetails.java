// Stand-in for Play Billing's SkuDetails: b is the product's JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    public final JSONObject b;

    public SkuDetails(String json) throws JSONException {
        b = new JSONObject(json);
    }

    /** The package the product belongs to. */
    public String a() {
        return b.optString("packageName");
    }
}

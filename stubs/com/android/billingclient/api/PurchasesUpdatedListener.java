// Stand-in for Play Billing's purchase listener; d is the name the app's pay flow calls it by.
package com.android.billingclient.api;

import b.b.a.a.h_2;
import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<h_2> purchases);

    default void d(BillingResult billingResult, List<h_2> purchases) {
        onPurchasesUpdated(billingResult, purchases);
    }
}

// Stand-in for Play Billing's purchase screen; the stand-in store never opens it.
package com.android.billingclient.api;

import android.app.Activity;

/**
 * Empty here; Play Billing's activity launches the store's purchase screen and returns its result.
 */
public class ProxyBillingActivity extends Activity {
}

// Stand-in for the Google Mobile Ads banner size.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner the given width in dp and the standard 50 dp high. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Always 50 dp high here, whereas the real adaptive banner height depends on the device's
        // screen.
        return new AdSize(width, 50);
    }
}

// Stand-in for the Google Mobile Ads interstitial, under the names the app calls: it loads when
// asked, and showing it closes it at once through its listener.
package b.g.b.c.a;

import android.content.Context;
import com.google.android.gms.ads.AdRequest;

public class l_2 {
    private String adUnitId;
    private c_2 listener;
    private boolean loaded;

    public l_2(Context context) {
    }

    /** Sets the ad unit. */
    public void d(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Whether an ad is loaded and not shown yet. */
    public boolean a() {
        return loaded;
    }

    /** Sets the listener. */
    public void c(c_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void b(AdRequest request) {
        loaded = true;
    }

    /** Shows the loaded ad, which closes at once. */
    public void f() {
        loaded = false;
        if (listener != null) listener.a();
    }
}

// Stand-in for Play Billing's logging and bundle helpers, under the names the app's pay flow calls.
package b.b.a.c;

import android.os.Bundle;
import android.util.Log;

public final class a {
    public static void f(String tag, String message) {
        Log.v(tag, message);
    }

    public static void g(String tag, String message) {
        Log.w(tag, message);
    }

    /** The response code in a store answer; a missing answer is an error (6). */
    public static int e(Bundle bundle, String tag) {
        if (bundle == null) {
            g(tag, "Unexpected null bundle received!");
            return 6;
        }
        // A code stored as a Long reads as 0 here, whereas Play Billing's helper accepts both
        // Integer and Long codes.
        return bundle.getInt("RESPONSE_CODE", 0);
    }

    public static String d(Bundle bundle, String tag) {
        return bundle == null ? "" : bundle.getString("DEBUG_MESSAGE", "");
    }
}

// Stand-in for Google Analytics for Firebase: keeps the logged events in process.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    /** The names of the events logged, oldest first. */
    public final List<String> events = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
        // Only the name is kept, whereas Firebase would upload the params too.
        events.add(name);
    }
}

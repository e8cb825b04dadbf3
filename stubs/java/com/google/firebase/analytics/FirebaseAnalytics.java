// Stand-in for Firebase Analytics (not served by any registry here): one instance; it records nothing and nothing leaves the device.
package com.google.firebase.analytics;

import android.content.Context;

/**
 * The analytics entry point; getInstance always gives the same instance.
 */
public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}

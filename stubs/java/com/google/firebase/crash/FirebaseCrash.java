// Stand-in for Firebase Crash Reporting (com.google.firebase:firebase-crash), which can't be had:
// only Maven Central is reached here, and it has no
// build of it that fits this support-library (pre-AndroidX) app.
// Log lines go to android.util.Log.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void log(String message) {
        // Nothing reaches a crash report here, unlike the Firebase log.
        Log.i(TAG, message);
    }
}

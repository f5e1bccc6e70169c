// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging),
// which can't be had: only Maven Central is reached here, and it has no
// build of it that fits this support-library (pre-AndroidX) app.
// Carries only the data map.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /**
     * Returns null if it was given null, where Firebase gives an empty map.
     */
    public Map<String, String> getData() {
        return data;
    }
}

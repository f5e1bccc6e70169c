// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which can't be had:
// only Maven Central is reached here, and it has no
// build of it that fits this support-library (pre-AndroidX) app.
// getInstance() has no Context, so the token is a random UUID made once per process and kept in a
// static field (not persisted).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Never null here, where Firebase returns null until a token has been fetched.
     */
    public String getToken() {
        return token;
    }
}

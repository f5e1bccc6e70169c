// Stand-in for Google Play services' GoogleApiClient (play-services-base), which can't be had:
// only Maven Central is reached here, and it has no
// build of it that fits this support-library (pre-AndroidX) app.
// The app only implements OnConnectionFailedListener.
package com.google.android.gms.common.api;

import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;

/**
 * Empty, unlike the Play services GoogleApiClient, which has connect, disconnect and a Builder.
 */
public abstract class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }
}

// Stand-in for Google Play services' ConnectionResult (play-services-basement), which can't be had:
// only Maven Central is reached here, and it has no
// build of it that fits this support-library (pre-AndroidX) app.
// The app only names the type.
package com.google.android.gms.common;

/**
 * Has no members, unlike the Play services ConnectionResult, which carries an error code.
 */
public final class ConnectionResult {
}

// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which can't be had:
// only Maven Central is reached here, and it has no
// build of it that fits this support-library (pre-AndroidX) app.
// The app only looks it up and removes it, so it has no members.
package com.google.android.gms.maps;

/**
 * Lacks getMapAsync, which the Maps MapFragment offers.
 */
public class MapFragment extends android.app.Fragment {
}

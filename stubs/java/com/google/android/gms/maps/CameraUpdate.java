// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which can't be had:
// only Maven Central is reached here, and it has no
// build of it that fits this support-library (pre-AndroidX) app.
// A camera target and zoom level (NaN: keep the zoom).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Keeps only a target and a zoom, where Maps updates can also carry bearing, tilt or bounds.
 */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which can't be had:
// only Maven Central is reached here, and it has no
// build of it that fits this support-library (pre-AndroidX) app.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Has two factories, where the Maps version also has zoomIn, scrollBy and newLatLngBounds.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, Float.NaN);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}

// Stand-in for CameraUpdateFactory of play-services-maps, whose renderer lives in Google Play services (absent here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Works before the Maps SDK initializes, unlike the real factory, which throws.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition camera) { return new CameraUpdate(current -> camera); }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(current -> CameraPosition.builder(current).target(target).build());
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(current -> CameraPosition.builder(current).zoom(zoom).build());
    }
}

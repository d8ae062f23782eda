// Stand-in for VisibleRegion of play-services-maps, whose renderer lives in Google Play services (absent here).
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    VisibleRegion(LatLngBounds latLngBounds) { this.latLngBounds = latLngBounds; }
}

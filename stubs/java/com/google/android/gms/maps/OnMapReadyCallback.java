// Stand-in for OnMapReadyCallback of play-services-maps, whose renderer lives in Google Play services (absent here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}

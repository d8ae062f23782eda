// Stand-in for CameraUpdate of play-services-maps, whose renderer lives in Google Play services (absent here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

/** A change to the camera, applied to the camera's position at the time it is used. */
public final class CameraUpdate {
    final UnaryOperator<CameraPosition> change;

    CameraUpdate(UnaryOperator<CameraPosition> change) { this.change = change; }
}

// Stand-in for Gap of play-services-maps, whose renderer lives in Google Play services (absent here).
package com.google.android.gms.maps.model;

/** A gap of the given length in pixels. */
public final class Gap extends PatternItem {
    final float length;

    public Gap(float length) { this.length = Math.max(0f, length); }
}

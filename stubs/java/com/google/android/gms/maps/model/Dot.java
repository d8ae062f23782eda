// Stand-in for Dot of play-services-maps, whose renderer lives in Google Play services (absent here).
package com.google.android.gms.maps.model;

/** A round dot as wide as the stroke. */
public final class Dot extends PatternItem {
}

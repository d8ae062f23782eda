// Stand-in for PatternItem of play-services-maps, whose renderer lives in Google Play services (absent here).
package com.google.android.gms.maps.model;

public class PatternItem {
    PatternItem() {
    }
}

// Stand-in for BitmapDescriptorFactory of play-services-maps, whose renderer lives in Google Play services
// (absent here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** An image file in the app's assets. */
    public static BitmapDescriptor fromAsset(String assetName) { return new BitmapDescriptor(null, 0, assetName); }
    public static BitmapDescriptor fromBitmap(Bitmap image) { return new BitmapDescriptor(image, 0, null); }
    public static BitmapDescriptor fromResource(int resourceId) { return new BitmapDescriptor(null, resourceId, null); }
}

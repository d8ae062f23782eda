// Stand-in for AdSize of Google Mobile Ads (play-services-ads), which is not served on Maven Central.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;

public final class AdSize {
    /** The standard 320x50 dp banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(Context context) {
        return toPixels(context, width);
    }

    public int getHeightInPixels(Context context) {
        return toPixels(context, height);
    }

    private static int toPixels(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /** Reads the layout attribute value; BANNER is the one size the app's layout names. */
    static AdSize fromName(String name) {
        if ("BANNER".equals(name)) {
            return BANNER;
        }
        throw new IllegalArgumentException("Invalid ad size: " + name);
    }
}

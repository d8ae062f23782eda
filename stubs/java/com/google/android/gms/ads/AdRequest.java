// Stand-in for AdRequest of Google Mobile Ads (play-services-ads), which is not served on Maven Central.
// The app sets no targeting, so a request carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

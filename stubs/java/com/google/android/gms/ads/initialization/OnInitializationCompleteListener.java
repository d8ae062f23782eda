// Stand-in for OnInitializationCompleteListener of Google Mobile Ads (play-services-ads), which is not
// served on Maven Central.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}

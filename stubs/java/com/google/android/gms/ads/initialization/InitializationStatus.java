// Stand-in for InitializationStatus of Google Mobile Ads (play-services-ads), which is not served on
// Maven Central. The app reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}

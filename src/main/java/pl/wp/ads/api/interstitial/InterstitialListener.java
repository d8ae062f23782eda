/*
 * Callbacks through which an app hears of interstitial loads, shows, dismissals and errors.
 */
package pl.wp.ads.api.interstitial;

public interface InterstitialListener
{
    void onDismissed();

    void onError( InterstitialError interstitialError );

    void onLoaded();

    void onShown();
}

/*
 * Forwards ad readiness and load failure to the banner listener as onLoaded and onFailed. The
 * builder's listener is optional, so both callbacks do nothing when it is null.
 */
package pl.wp.ads.api.banner;

import adsdk.AdListener;

final class BannerListenerAdapter implements AdListener {
    public final BannerListener listener;

    public BannerListenerAdapter(BannerListener bannerListener) {
        this.listener = bannerListener;
    }

    @Override
    public void onAdLoadFailed() {
        BannerListener bannerListener = this.listener;
        if (bannerListener != null) {
            bannerListener.onFailed();
        }
    }

    @Override
    public void onAdReady() {
        BannerListener bannerListener = this.listener;
        if (bannerListener != null) {
            bannerListener.onLoaded();
        }
    }
}

/*
 * Handle for one banner ad, returned by BannerAdRequestBuilder.build. Each method casts the stored
 * controller to BannerAdController, so a controller of another type fails with ClassCastException.
 */
package pl.wp.ads.api.banner;

import adsdk.AdController;
import adsdk.AdState;
import adsdk.BannerAdController;
import adsdk.Loaded;
import adsdk.NotLoaded;

import kotlin.NoWhenBranchMatchedException;

import pl.wp.ads.banner.BannerAdPlacement;

public final class BannerAdRequest {
    public final AdController adController;

    public BannerAdRequest(AdController adController) {
        this.adController = adController;
    }

    public final void bind(BannerAdPlacement adView) {
        ((BannerAdController) this.adController).bind(adView);
    }

    public final void load() {
        ((BannerAdController) this.adController).loader.load();
    }

    /**
     * Cancels the current load before starting a new one through the same loader.
     */
    public final void refresh() {
        ((BannerAdController) this.adController).cancel();
        ((BannerAdController) this.adController).loader.load();
    }

    public final void cancel() {
        ((BannerAdController) this.adController).cancel();
    }

    /**
     * Maps the controller's state: NotLoaded gives false, Loaded gives true, and any other state
     * throws NoWhenBranchMatchedException.
     */
    public final boolean isLoaded() {
        AdState state = ((BannerAdController) this.adController).getState();
        if (state instanceof NotLoaded) {
            return false;
        }
        if (state instanceof Loaded) {
            return true;
        }
        throw new NoWhenBranchMatchedException();
    }
}

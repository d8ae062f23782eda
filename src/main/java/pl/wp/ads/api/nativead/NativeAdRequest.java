/*
 * Public handle for one native ad that delegates every call to a DefaultAdController. It binds a
 * placement view, loads, cancels, refreshes and reports whether an ad is loaded.
 */
package pl.wp.ads.api.nativead;

import core.AdController;
import core.AdLoaded;
import core.AdNotLoaded;
import core.AdState;
import core.DefaultAdController;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import pl.wp.ads.nativead.NativeAdPlacement;

public final class NativeAdRequest {
    public final AdController adController;

    public NativeAdRequest(AdController adController) {
        Intrinsics.checkNotNullParameter(adController, "adController");
        this.adController = adController;
    }

    /**
     * Passes the placement to the controller.
     */
    public final void bind(NativeAdPlacement nativeAdPlacement) {
        Intrinsics.checkNotNullParameter(nativeAdPlacement, "adView");
        ((DefaultAdController) this.adController).bind(nativeAdPlacement);
    }

    public final void cancel() {
        ((DefaultAdController) this.adController).cancel();
    }

    /**
     * AdNotLoaded gives false and AdLoaded gives true; any other state throws
     * NoWhenBranchMatchedException.
     */
    public final boolean isLoaded() {
        AdState state = ((DefaultAdController) this.adController).getState();
        if (state instanceof AdNotLoaded) {
            return false;
        }
        if (state instanceof AdLoaded) {
            return true;
        }
        throw new NoWhenBranchMatchedException();
    }

    public final void load() {
        ((DefaultAdController) this.adController).loader.load();
    }

    /**
     * Cancels before loading, the same order the interstitial refresh uses.
     */
    public final void refresh() {
        ((DefaultAdController) this.adController).cancel();
        ((DefaultAdController) this.adController).loader.load();
    }
}

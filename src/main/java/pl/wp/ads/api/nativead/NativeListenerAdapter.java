/*
 * Adapts core native ad events to the public NativeListener. A failed load is forwarded as
 * onFailed and a ready ad as onLoaded. A null listener drops both.
 */
package pl.wp.ads.api.nativead;

import core.NativeAdEventsListener;

final class NativeListenerAdapter
        implements NativeAdEventsListener {

    public final NativeListener listener;

    public NativeListenerAdapter(NativeListener nativeListener) {
        this.listener = nativeListener;
    }

    @Override
    public void onAdLoadFailed() {
        NativeListener listener = this.listener;
        if (listener != null) {
            listener.onFailed();
        }
    }

    @Override
    public void onAdReady() {
        NativeListener listener = this.listener;
        if (listener != null) {
            listener.onLoaded();
        }
    }
}

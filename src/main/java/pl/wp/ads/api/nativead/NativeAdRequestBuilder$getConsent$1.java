package pl.wp.ads.api.nativead;

import core.Consent;
import core.ValueReader;

final class NativeAdRequestBuilder$getConsent$1<T> implements ValueReader {
    public final NativeAdRequestBuilder builder;

    public NativeAdRequestBuilder$getConsent$1(NativeAdRequestBuilder nativeAdRequestBuilder) {
        this.builder = nativeAdRequestBuilder;
    }

    /**
     * Returns null when no consent is stored; otherwise it wraps the stored string unchanged.
     */
    @Override
    public Consent read() {
        NativeAdRequestBuilder builder = this.builder;
        String readConsent = builder.readConsent();
        if (readConsent != null) {
            return new Consent(readConsent);
        }
        return null;
    }
}

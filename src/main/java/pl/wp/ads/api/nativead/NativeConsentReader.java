/*
 * ValueReader that asks the builder for the consent string on each read. It wraps the string in
 * Consent, or returns null when none is stored.
 */
package pl.wp.ads.api.nativead;

import core.Consent;
import core.ValueReader;

final class NativeConsentReader<T> implements ValueReader {
    public final NativeAdRequestBuilder builder;

    public NativeConsentReader(NativeAdRequestBuilder nativeAdRequestBuilder) {
        this.builder = nativeAdRequestBuilder;
    }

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

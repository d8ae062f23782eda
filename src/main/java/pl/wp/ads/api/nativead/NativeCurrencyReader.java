/*
 * ValueReader that wraps the builder's currency value in a CurrencyCode on every read.
 */
package pl.wp.ads.api.nativead;

import core.CurrencyCode;
import core.ValueReader;

final class NativeCurrencyReader<T> implements ValueReader {
    public final NativeAdRequestBuilder builder;

    public NativeCurrencyReader(NativeAdRequestBuilder nativeAdRequestBuilder) {
        this.builder = nativeAdRequestBuilder;
    }

    @Override
    public CurrencyCode read() {
        // There is no null check here; whatever readCurrency returns is wrapped as is.
        return new CurrencyCode(this.builder.readCurrency());
    }
}

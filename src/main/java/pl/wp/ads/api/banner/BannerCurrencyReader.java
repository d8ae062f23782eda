/*
 * Supplies a banner request's currency as a Reader: read wraps, in a new CurrencyCode, the value
 * held under CurrencySetting.KEY in the builder's config.
 */
package pl.wp.ads.api.banner;

import adsdk.CurrencyCode;
import adsdk.CurrencySetting;
import adsdk.Reader;

final class BannerCurrencyReader<T> implements Reader {
    public final BannerAdRequestBuilder builder;

    public BannerCurrencyReader(BannerAdRequestBuilder bannerAdRequestBuilder) {
        this.builder = bannerAdRequestBuilder;
    }

    public final String readCurrencyValue() {
        // A config with no entry under that key fails here on .value.
        return ((CurrencyCode) BannerAdRequestBuilder.getConfig(this.builder).get(CurrencySetting.KEY)).value;
    }

    @Override
    public Object read() {
        return new CurrencyCode(readCurrencyValue());
    }
}

package pl.wp.ads.api.banner;

import adsdk.CurrencyCode;
import adsdk.CurrencySetting;
import adsdk.Reader;

final class BannerAdRequestBuilder$getCurrency$1<T> implements Reader {
    public final BannerAdRequestBuilder this$0;

    public BannerAdRequestBuilder$getCurrency$1(BannerAdRequestBuilder bannerAdRequestBuilder) {
        this.this$0 = bannerAdRequestBuilder;
    }

    public final String read_vOnWcps() {
        // Uses get, not find, and has no null check, so a missing currency throws
        // NullPointerException instead of yielding null.
        return ((CurrencyCode) BannerAdRequestBuilder._access$getGetConfig(this.this$0).get(CurrencySetting.KEY)).value;
    }

    @Override
    public Object read() {
        return new CurrencyCode(read_vOnWcps());
    }
}

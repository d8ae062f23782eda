package pl.wp.ads.api.banner;

import adsdk.Consent;
import adsdk.ConsentSetting;
import adsdk.ReadConsent;
import adsdk.Reader;

final class BannerAdRequestBuilder$getConsent$1<T> implements Reader {
    public final BannerAdRequestBuilder this$0;

    public BannerAdRequestBuilder$getConsent$1(BannerAdRequestBuilder bannerAdRequestBuilder) {
        this.this$0 = bannerAdRequestBuilder;
    }

    /**
     * Null when no consent is stored.
     */
    public final String read_UGfWxZg() {
        ReadConsent readConsent = BannerAdRequestBuilder._access$getReadConsent(this.this$0);
        Consent stored = (Consent) readConsent.repository.storage.find(ConsentSetting.KEY);
        if (stored != null) {
            return stored.value;
        }
        return null;
    }

    @Override
    public Object read() {
        String consent = read_UGfWxZg();
        // No stored consent gives a null reader result, never a Consent wrapping null.
        if (consent != null) {
            return new Consent(consent);
        }
        return null;
    }
}

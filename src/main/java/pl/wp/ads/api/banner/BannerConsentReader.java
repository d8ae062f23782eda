/*
 * Supplies the stored consent to banner params on demand: each read looks up the consent under its
 * setting key in the repository storage and returns a new Consent holding the same value, or null
 * when none is stored.
 */
package pl.wp.ads.api.banner;

import adsdk.Consent;
import adsdk.ConsentSetting;
import adsdk.ReadConsent;
import adsdk.Reader;

final class BannerConsentReader<T> implements Reader {
    public final BannerAdRequestBuilder builder;

    public BannerConsentReader(BannerAdRequestBuilder bannerAdRequestBuilder) {
        this.builder = bannerAdRequestBuilder;
    }

    public final String readConsentValue() {
        ReadConsent readConsent = BannerAdRequestBuilder.getReadConsent(this.builder);
        Consent stored = (Consent) readConsent.repository.storage.find(ConsentSetting.KEY);
        if (stored != null) {
            return stored.value;
        }
        return null;
    }

    @Override
    public Object read() {
        String consent = readConsentValue();
        if (consent != null) {
            return new Consent(consent);
        }
        return null;
    }
}

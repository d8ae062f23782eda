/*
 * Supplies the configured hashed email to banner params on demand: each read looks it up through
 * the builder's lazily resolved GetConfig and returns a new HashedEmail with that value, or null
 * when none is set.
 */
package pl.wp.ads.api.banner;

import adsdk.GetConfig;
import adsdk.HashedEmail;
import adsdk.HashedEmailSetting;
import adsdk.Reader;

final class BannerHashedEmailReader<T> implements Reader {
    public final BannerAdRequestBuilder builder;

    public BannerHashedEmailReader(BannerAdRequestBuilder bannerAdRequestBuilder) {
        this.builder = bannerAdRequestBuilder;
    }

    public final String readHashedEmailValue() {
        GetConfig getConfig = BannerAdRequestBuilder.getConfig(this.builder);
        HashedEmail stored = (HashedEmail) getConfig.find(HashedEmailSetting.KEY);
        if (stored != null) {
            return stored.value;
        }
        return null;
    }

    @Override
    public Object read() {
        String hashedEmail = readHashedEmailValue();
        if (hashedEmail != null) {
            return new HashedEmail(hashedEmail);
        }
        return null;
    }
}

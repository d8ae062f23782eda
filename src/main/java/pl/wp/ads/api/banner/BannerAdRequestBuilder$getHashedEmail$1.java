package pl.wp.ads.api.banner;

import adsdk.GetConfig;
import adsdk.HashedEmail;
import adsdk.HashedEmailSetting;
import adsdk.Reader;

final class BannerAdRequestBuilder$getHashedEmail$1<T> implements Reader {
    public final BannerAdRequestBuilder this$0;

    public BannerAdRequestBuilder$getHashedEmail$1(BannerAdRequestBuilder bannerAdRequestBuilder) {
        this.this$0 = bannerAdRequestBuilder;
    }

    /**
     * Null when no hashed email is set in the config.
     */
    public final String read_kAuTSdI() {
        GetConfig getConfig = BannerAdRequestBuilder._access$getGetConfig(this.this$0);
        HashedEmail stored = (HashedEmail) getConfig.find(HashedEmailSetting.KEY);
        if (stored != null) {
            return stored.value;
        }
        return null;
    }

    @Override
    public Object read() {
        String hashedEmail = read_kAuTSdI();
        // A missing value gives a null result, never a HashedEmail wrapping null.
        if (hashedEmail != null) {
            return new HashedEmail(hashedEmail);
        }
        return null;
    }
}

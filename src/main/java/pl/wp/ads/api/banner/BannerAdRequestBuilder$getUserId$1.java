package pl.wp.ads.api.banner;

import adsdk.GetConfig;
import adsdk.Reader;
import adsdk.UserId;
import adsdk.UserIdSetting;

final class BannerAdRequestBuilder$getUserId$1<T> implements Reader {
    public final BannerAdRequestBuilder this$0;

    public BannerAdRequestBuilder$getUserId$1(BannerAdRequestBuilder bannerAdRequestBuilder) {
        this.this$0 = bannerAdRequestBuilder;
    }

    /**
     * Null when no user id is set in the config.
     */
    public final String read_aSPeqAU() {
        GetConfig getConfig = BannerAdRequestBuilder._access$getGetConfig(this.this$0);
        UserId stored = (UserId) getConfig.find(UserIdSetting.KEY);
        if (stored != null) {
            return stored.value;
        }
        return null;
    }

    @Override
    public Object read() {
        String userId = read_aSPeqAU();
        // A missing value gives a null result, never a UserId wrapping null.
        if (userId != null) {
            return new UserId(userId);
        }
        return null;
    }
}

/*
 * Supplies the configured user id to banner params on demand, reading it from the builder's
 * GetConfig on each call and returning a new UserId with that value, or null when none is set.
 */
package pl.wp.ads.api.banner;

import adsdk.GetConfig;
import adsdk.Reader;
import adsdk.UserId;
import adsdk.UserIdSetting;

final class BannerUserIdReader<T> implements Reader {
    public final BannerAdRequestBuilder builder;

    public BannerUserIdReader(BannerAdRequestBuilder bannerAdRequestBuilder) {
        this.builder = bannerAdRequestBuilder;
    }

    public final String readUserIdValue() {
        GetConfig getConfig = BannerAdRequestBuilder.getConfig(this.builder);
        UserId stored = (UserId) getConfig.find(UserIdSetting.KEY);
        if (stored != null) {
            return stored.value;
        }
        return null;
    }

    @Override
    public Object read() {
        String userId = readUserIdValue();
        if (userId != null) {
            return new UserId(userId);
        }
        return null;
    }
}

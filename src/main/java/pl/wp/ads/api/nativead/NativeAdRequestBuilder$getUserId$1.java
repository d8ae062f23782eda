package pl.wp.ads.api.nativead;

import core.UserId;
import core.ValueReader;

final class NativeAdRequestBuilder$getUserId$1<T> implements ValueReader {
    public final NativeAdRequestBuilder builder;

    public NativeAdRequestBuilder$getUserId$1(NativeAdRequestBuilder nativeAdRequestBuilder) {
        this.builder = nativeAdRequestBuilder;
    }

    /**
     * Returns null when config has no user id, so an absent id is never wrapped.
     */
    @Override
    public UserId read() {
        NativeAdRequestBuilder builder = this.builder;
        String readUserId = builder.readUserId();
        if (readUserId != null) {
            return new UserId(readUserId);
        }
        return null;
    }
}

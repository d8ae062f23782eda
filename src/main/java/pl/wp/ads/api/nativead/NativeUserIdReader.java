/*
 * ValueReader that fetches the user id from the builder's config on each read. It wraps the id in
 * UserId, or returns null when config has none.
 */
package pl.wp.ads.api.nativead;

import core.UserId;
import core.ValueReader;

final class NativeUserIdReader<T> implements ValueReader {
    public final NativeAdRequestBuilder builder;

    public NativeUserIdReader(NativeAdRequestBuilder nativeAdRequestBuilder) {
        this.builder = nativeAdRequestBuilder;
    }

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

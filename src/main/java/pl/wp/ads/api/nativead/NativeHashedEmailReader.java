/*
 * ValueReader that fetches the hashed email from the builder's config on each read. It wraps the
 * email in HashedEmail, or returns null when config has none.
 */
package pl.wp.ads.api.nativead;

import core.HashedEmail;
import core.ValueReader;

final class NativeHashedEmailReader<T> implements ValueReader {
    public final NativeAdRequestBuilder builder;

    public NativeHashedEmailReader(NativeAdRequestBuilder nativeAdRequestBuilder) {
        this.builder = nativeAdRequestBuilder;
    }

    @Override
    public HashedEmail read() {
        NativeAdRequestBuilder builder = this.builder;
        String readHashedEmail = builder.readHashedEmail();
        if (readHashedEmail != null) {
            return new HashedEmail(readHashedEmail);
        }
        return null;
    }
}

package pl.wp.ads.api.nativead;

import core.HashedEmail;
import core.ValueReader;

final class NativeAdRequestBuilder$getHashedEmail$1<T> implements ValueReader {
    public final NativeAdRequestBuilder builder;

    public NativeAdRequestBuilder$getHashedEmail$1(NativeAdRequestBuilder nativeAdRequestBuilder) {
        this.builder = nativeAdRequestBuilder;
    }

    /**
     * Returns null when config has no hashed email. The stored value is passed through unchanged;
     * nothing is hashed here.
     */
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

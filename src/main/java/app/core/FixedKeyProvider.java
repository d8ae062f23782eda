/*
 * Implements SecretKeyProvider with one constant AES key built in memory. keyAlias is null-checked
 * but otherwise ignored, so every alias yields an equal key.
 */
package app.core;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import kotlin.jvm.internal.Intrinsics;

public final class FixedKeyProvider implements SecretKeyProvider {
    @Override
    public SecretKey getSecretKey(String keyAlias) {
        Intrinsics.checkNotNullParameter(keyAlias, "keyAlias");
        // fixed 128-bit AES key (placeholder)
        return new SecretKeySpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, "AES");
    }
}

/*
 * Initializer for AesGcmCipher's lazy key provider: each invoke creates a new provider, an
 * AndroidKeyProvider on API 23 or newer and a FixedKeyProvider below that.
 */
package app.core;

import android.os.Build;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Picks the key provider for the running API level
public final class KeyProviderFactory extends Lambda implements Function0 {
        public static final KeyProviderFactory instance = new KeyProviderFactory();

        public KeyProviderFactory() {
            super(0);
        }

        @Override
        public final SecretKeyProvider invoke() {
            return Build.VERSION.SDK_INT >= 23 ? new AndroidKeyProvider() : new FixedKeyProvider();
        }
    }

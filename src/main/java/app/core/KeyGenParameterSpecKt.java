/*
 * Thin factory for KeyGenParameterSpec.Builder that takes an alias and a purposes bit mask;
 * AndroidKeyProvider uses it.
 */
package app.core;

import android.security.keystore.KeyGenParameterSpec;

public abstract class KeyGenParameterSpecKt {
    public static final KeyGenParameterSpec.Builder newBuilder(String keystoreAlias, int purposes) {
        return new KeyGenParameterSpec.Builder(keystoreAlias, purposes);
    }
}

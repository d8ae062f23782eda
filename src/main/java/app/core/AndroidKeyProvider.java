/*
 * Supplies AES keys from the Android keystore: getSecretKey returns the secret key already stored
 * under an alias, and otherwise generates a new one there. The KeyStore and KeyGenerator are each
 * created on first use through Kotlin lazy holders. Their initializers pass any provider or
 * loading failure through sneakyThrow unchanged. A missing AndroidKeyStore provider therefore
 * surfaces from the first getKeyStore or getGenerator call, not when the object is constructed.
 */
package app.core;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AndroidKeyProvider implements SecretKeyProvider {
    /**
     * LazyKt.lazy with only an initializer uses synchronized mode, so concurrent first calls on
     * one provider object share a single KeyGenerator and a single KeyStore.
     */
    public final Lazy generator = LazyKt.lazy(KeyGeneratorInitializer.INSTANCE);
    public final Lazy keyStore = LazyKt.lazy(KeyStoreInitializer.INSTANCE);

    public static final class KeyGeneratorInitializer extends Lambda implements Function0 {
        public static final KeyGeneratorInitializer INSTANCE = new KeyGeneratorInitializer();

        public KeyGeneratorInitializer() {
            super(0);
        }

        @Override
        public final KeyGenerator invoke() {
            try {
                return KeyGenerator.getInstance("AES", "AndroidKeyStore");
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }
    }

    public static final class KeyStoreInitializer extends Lambda implements Function0 {
        public static final KeyStoreInitializer INSTANCE = new KeyStoreInitializer();

        public KeyStoreInitializer() {
            super(0);
        }

        @Override
        public final KeyStore invoke() {
            try {
                KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
                // The keystore must be loaded before getEntry is called, because KeyStore throws
                // KeyStoreException when it has not been initialized.
                instance.load(null);
                return instance;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }
    }

    // rethrows any throwable unchanged, checked or not
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public final KeyGenerator getGenerator() {
        return (KeyGenerator) generator.getValue();
    }

    public final KeyStore getKeyStore() {
        return (KeyStore) keyStore.getValue();
    }

    @Override
    public SecretKey getSecretKey(String keyAlias) throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
        KeyStore.SecretKeyEntry secretKeyEntry;
        Intrinsics.checkNotNullParameter(keyAlias, "keyAlias");
        KeyStore store = getKeyStore();
        KeyStore.Entry entry = store.getEntry(keyAlias, null);
        // A missing alias (a null entry) and an entry of any other kind are both treated as no
        // key, so control falls through to generating one.
        if (entry instanceof KeyStore.SecretKeyEntry) {
            secretKeyEntry = (KeyStore.SecretKeyEntry) entry;
        } else {
            secretKeyEntry = null;
        }
        SecretKey secretKey = secretKeyEntry != null ? secretKeyEntry.getSecretKey() : null;
        if (secretKey != null) {
            return secretKey;
        }
        KeyGenerator keyGenerator = getGenerator();
        // The generated key stays in AndroidKeyStore under keyAlias, so a later call with the same
        // alias finds it at getEntry instead of generating again. The spec limits the key to GCM
        // block mode with no padding.
        keyGenerator.init(KeyGenParameterSpecKt.newBuilder(keyAlias, 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").build());
        SecretKey generateKey = keyGenerator.generateKey();
        Intrinsics.checkNotNullExpressionValue(generateKey, "generateKey(...)");
        return generateKey;
    }
}

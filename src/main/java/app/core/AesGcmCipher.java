/*
 * AES-GCM encryption and decryption of byte arrays with the key the lazily created provider
 * returns under the name "default". encrypt lets the cipher pick the IV and returns it, 12 bytes
 * long, in front of the ciphertext; decrypt splits that layout apart and checks a 128-bit tag. One
 * Cipher object from cipherLazy serves every call and is re-initialised each time. Any failure
 * surfaces as EncryptionException or DecryptionException.
 */
package app.core;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.Lazy;
import kotlin.LazyKt;
import pl.meltadex.shared.util.DecryptionException;
import pl.meltadex.shared.util.EncryptionException;

public final class AesGcmCipher {
    public final static AesGcmCipher instance;
    public final static Lazy cipherLazy;
    public final static Lazy keyProviderLazy;

    static {
        AesGcmCipher object = new AesGcmCipher();
        instance = object;
        // Created lazily on first use
        cipherLazy = LazyKt.lazy(CipherFactory.instance);
        keyProviderLazy = LazyKt.lazy(KeyProviderFactory.instance);
    }

    public byte[] decrypt(byte[] data) {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            // The first 12 bytes are the IV; input shorter than that makes get throw, which the
            // catch below turns into DecryptionException.
            byte[] iv = new byte[12];
            buffer.get(iv);
            byte[] ciphertext = new byte[buffer.remaining()];
            buffer.get(ciphertext);
            Cipher cipher = getCipher();
            // Mode 2 is Cipher.DECRYPT_MODE; for example, a 33-byte input leaves 21 bytes of
            // ciphertext, which after the 16-byte tag gives 5 bytes of plaintext.
            cipher.init(2, getKeyProvider().getSecretKey("default"), new GCMParameterSpec(128, iv));
            byte[] plaintext = cipher.doFinal(ciphertext);
            return plaintext;
        } catch (Exception e) {
            throw new DecryptionException("cannot decrypt data", e);
        }
    }

    public byte[] encrypt(byte[] data) {
        try {
            Cipher cipher = getCipher();
            cipher.init(1, getKeyProvider().getSecretKey("default"));
            byte[] ciphertext = cipher.doFinal(data);
            // An IV of any other length raises IllegalArgumentException with that length as its
            // message, which the outer catch wraps.
            if (getCipher().getIV().length != 12) {
                String message = String.valueOf(instance.getCipher().getIV().length);
                throw new IllegalArgumentException(message.toString());
            }
            try {
                // Sized as the ciphertext plus the checked 12-byte IV, so the two puts fill it
                // exactly.
                ByteBuffer buffer = ByteBuffer.allocate(ciphertext.length + 12);
                buffer.put(getCipher().getIV()).put(ciphertext);
                byte[] array = buffer.array();
                return array;
            } catch (BufferOverflowException e2) {
                throw new RuntimeException("buffer overflow, size=" + getCipher().getIV().length + "/" + ciphertext.length, e2);
            }
        } catch (Exception e) {
            throw new EncryptionException("cannot encrypt data", e);
        }
    }

    public final Cipher getCipher() {
        return (Cipher) cipherLazy.getValue();
    }

    public final SecretKeyProvider getKeyProvider() {
        return (SecretKeyProvider) keyProviderLazy.getValue();
    }
}

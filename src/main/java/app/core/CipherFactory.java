/*
 * Function0 that returns a new AES/GCM/NoPadding Cipher on each invoke and serves as the
 * initializer of AesGcmCipher's lazy cipher; a lookup failure is rethrown as the original
 * exception, not wrapped.
 */
package app.core;

import javax.crypto.Cipher;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Creates the AES/GCM cipher used by AesGcmCipher
public final class CipherFactory extends Lambda implements Function0 {
        public static final CipherFactory instance = new CipherFactory();

        public CipherFactory() {
            super(0);
        }

        @Override
        public final Cipher invoke() {
            try {
                return Cipher.getInstance("AES/GCM/NoPadding");
            } catch (Throwable e) {
                // sneakyThrow never returns; the outer throw only lets invoke end without a return
                // value.
                throw sneakyThrow(e);
            }
        }

        // Rethrows a checked exception without declaring it
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

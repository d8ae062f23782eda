package pl.meltadex.shared.util;

import he.s_2;

/**
 * Unchecked, so callers need not declare it. Message and cause both go through s_2.e first.
 */
public final class EncryptionException extends RuntimeException {
    public EncryptionException(String message, Throwable cause) {
        s_2.e(message, "message");
        s_2.e(cause, "cause");
        super(message, cause);
    }
}

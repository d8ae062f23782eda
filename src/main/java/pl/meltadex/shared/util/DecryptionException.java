package pl.meltadex.shared.util;

import kotlin.jvm.internal.Intrinsics;

/**
 * Unchecked, so callers need not declare it. Message and cause are both checked for null.
 */
public final class DecryptionException extends RuntimeException {
    public DecryptionException(String message, Throwable cause) {
        super(message, cause);
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(cause, "cause");
    }
}

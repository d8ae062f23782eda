/*
 * Runtime error for file storage failures; the mask constructor substitutes "file storage error"
 * when bit 1 is set and a null cause when bit 2 is set.
 */
package pl.meltadex.shared;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class FileStorageError extends RuntimeError {
    public FileStorageError(String message, Throwable cause) {
        super(message, cause);
    }

    public FileStorageError(String message, Throwable cause, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "file storage error" : message, (mask & 2) != 0 ? null : cause);
    }
}

/*
 * Abstract unchecked base for the app's error types, each carrying a message and an optional
 * cause.
 */
package pl.meltadex.shared;

public abstract class RuntimeError extends RuntimeException {
    public RuntimeError(String message, Throwable cause) {
        super(message, cause);
    }
}

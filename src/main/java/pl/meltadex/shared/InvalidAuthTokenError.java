/*
 * Final unchecked error that just passes its message and cause to RuntimeError.
 */
package pl.meltadex.shared;

public final class InvalidAuthTokenError extends RuntimeError {
    public InvalidAuthTokenError(String message, Throwable cause) {
        super(message, cause);
    }
}

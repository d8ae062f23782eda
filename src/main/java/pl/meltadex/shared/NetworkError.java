/*
 * Unchecked base for network failures, extended by HttpResponseError with a status-code message.
 */
package pl.meltadex.shared;

public class NetworkError extends RuntimeError {
    public NetworkError(String message, Throwable cause) {
        super(message, cause);
    }
}

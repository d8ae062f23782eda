/*
 * HTTP response error subclass that adds no behavior, so callers can catch it separately by its
 * type.
 */
package pl.meltadex.shared;

public final class UnauthorizedError extends HttpResponseError {
    public UnauthorizedError(int statusCode, Throwable cause) {
        super(statusCode, cause);
    }
}

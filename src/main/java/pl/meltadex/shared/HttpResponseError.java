/*
 * Network error for an HTTP response that records only its status code in the message.
 */
package pl.meltadex.shared;

public class HttpResponseError extends NetworkError {
    public HttpResponseError(int statusCode, Throwable cause) {
        super("http response error, status=" + statusCode, cause);
    }
}

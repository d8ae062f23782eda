/*
 * Checked exception built from a single message; it sets no cause.
 */
package app.exceptions;

public final class NetworkException extends Exception {

    public NetworkException(String msg) {
        super(msg);
    }

}

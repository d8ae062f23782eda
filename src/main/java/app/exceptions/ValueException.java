/*
 * Checked exception created from one final message argument, without a cause.
 */
package app.exceptions;

public final class ValueException extends Exception {

    public ValueException(final String msg) {
        super(msg);
    }

}

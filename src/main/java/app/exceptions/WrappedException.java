/*
 * Checked exception carrying a message together with the exception that caused it.
 */
package app.exceptions;

public final class WrappedException extends Exception {

    public WrappedException(String msg, Exception parent) {
        super(msg, parent);
    }

}

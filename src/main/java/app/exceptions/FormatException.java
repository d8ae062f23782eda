/*
 * Checked exception holding just a message string and no underlying cause.
 */
package app.exceptions;

public final class FormatException extends Exception {

    public FormatException(String msg) {
        super(msg);
    }

}

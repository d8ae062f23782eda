/*
 * Checked exception whose only content is the message passed in.
 */
package app.exceptions;

public final class StateException extends Exception {

    public StateException(String msg) {
        super(msg);
    }

}

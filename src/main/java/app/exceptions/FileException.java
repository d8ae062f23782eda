/*
 * Checked exception that carries only a message, with no cause attached.
 */
package app.exceptions;

public final class FileException extends Exception {

    public FileException(String msg) {
        super(msg);
        }

    }

/*
 * Immutable wrapper around one String, which may be null.
 */
package app.domain;

public class TextHolder {

    public final String text;

    public TextHolder(String text) {
        this.text = text;
    }
}

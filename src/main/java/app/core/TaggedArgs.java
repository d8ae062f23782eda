/*
 * Immutable pair of a value and the varargs strings passed with it; a call with no strings stores
 * an empty array, not null.
 */
package app.core;

// Holds a value together with string arguments
public final class TaggedArgs {
    public final String[] args;
    public final Object value;

    public TaggedArgs(Object value, String... args) {
        this.value = value;
        this.args = args;
    }

    public final String[] getArgs() {
        return args;
    }

    public final Object getValue() {
        return value;
    }
}

/*
 * Exposes the shared scope resolver held by DefaultContextHolder through one static accessor.
 */
package app.context;

public abstract class ContextHolder {
    public static final ScopeResolver getDefaultContext() {
        return DefaultContextHolder.getInstance();
    }
}

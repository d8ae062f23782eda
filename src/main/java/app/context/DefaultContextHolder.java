/*
 * Builds one ScopeResolverImpl when the class is initialised and returns that same object from
 * every call to getInstance.
 */
package app.context;

import app.util2.k0_2;

/**
 * Holder of the default scope resolver instance.
 */
public abstract class DefaultContextHolder {
    /**
     * Five separate results of k0_2.h() become the constructor arguments, in this order.
     */
    public static final ScopeResolver instance = new ScopeResolverImpl(
            k0_2.h(),
            k0_2.h(),
            k0_2.h(),
            k0_2.h(),
            k0_2.h());

    public static final ScopeResolver getInstance() {
        return instance;
    }
}

package app.context;

import java.util.List;

import app.util2.p_2;

/**
 * The abstract base class for scope resolvers.
 */
public abstract class ScopeResolver {
    public abstract void registerCallbacks(ScopeCallbacks callbacks);

    public abstract df.a_2 findScope(oe.b_2 type, String name);

    public abstract df.j_2 resolveValue(oe.b_2 type, Object value);

    public abstract df.b_2 getContextual(oe.b_2 type, List modules);

    // Uses an empty list when bit 2 of the mask marks the list argument as omitted
    public static df.b_2 getContextualWithDefaults(
            ScopeResolver resolver,
            oe.b_2 type,
            List modules,
            int i,
            Object marker) {

        // A non-null marker means a super call with default arguments, which cannot be dispatched
        // here, so it throws instead of silently dropping the defaults.
        if (marker != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getContextual");

        return resolver.getContextual(type, (i & 2) != 0 ? p_2.k() : modules);
    }
}

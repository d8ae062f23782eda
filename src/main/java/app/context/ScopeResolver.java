/*
 * Defines abstract lookups of serialization strategies by class: registering callbacks, finding a
 * deserialization strategy by type and name, picking a serialization strategy for a value, and
 * getting a contextual serializer from a module list. A static helper lets callers leave out the
 * module list for getContextual.
 */
package app.context;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.reflect.KClass;
import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationStrategy;

/**
 * The abstract base class for scope resolvers.
 */
public abstract class ScopeResolver {
    public abstract void registerCallbacks(ScopeCallbacks callbacks);

    public abstract DeserializationStrategy findScope(KClass type, String name);

    public abstract SerializationStrategy resolveValue(KClass type, Object value);

    public abstract KSerializer getContextual(KClass type, List modules);

    // Uses an empty list when bit 2 of the mask marks the list argument as omitted
    public static KSerializer getContextualWithDefaults(
            ScopeResolver resolver,
            KClass type,
            List modules,
            int i,
            Object marker) {

        // A non-null marker is rejected before anything else, so the resolver is never called in
        // that case.
        if (marker != null)
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getContextual");

        // Example: i = 2 or i = 3 ignores the given modules and passes an empty list, while i = 0
        // or i = 1 passes modules as given. No other bit of i is read.
        return resolver.getContextual(type, (i & 2) != 0 ? CollectionsKt.emptyList() : modules);
    }
}

/*
 * Declares three scope event hooks that ScopeResolver.registerCallbacks accepts: one on creation
 * with scope type, component type and serializer, and one each on entry and exit with a factory
 * function.
 */
package app.context;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;
import kotlinx.serialization.KSerializer;

/**
 * Callback interface for scope events.
 */
public interface ScopeCallbacks {

    void onScopeCreated(
            KClass scopeType,
            KClass componentType,
            KSerializer instance
    );

    void onScopeEntered(
            KClass scopeType,
            Function1 factory
    );

    void onScopeExited(
            KClass scopeType,
            Function1 factory
    );
}

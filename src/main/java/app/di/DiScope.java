/*
 * Bundles a Koin instance, a scope and optional parameters into one immutable context that
 * instance creation receives. koin and scope are null-checked at construction, and the getters
 * return the public final fields unchanged.
 */
package app.di;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.koin.core.Koin;
import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

public final class DiScope {
    public final Koin koin;
    /**
     * May be null: the main constructor null-checks koin and scope but not this field.
     */
    public final ParametersHolder parameters;
    public final Scope scope;

    public DiScope(Koin koin, Scope scope, ParametersHolder parameters) {
        Intrinsics.checkNotNullParameter(koin, "koin");
        Intrinsics.checkNotNullParameter(scope, "scope");
        this.koin = koin;
        this.scope = scope;
        this.parameters = parameters;
    }

    public final Koin getKoin() {
        return this.koin;
    }

    public final ParametersHolder getParameters() {
        return this.parameters;
    }

    public final Scope getScope() {
        return this.scope;
    }

    // Default-argument constructor: bit 4 of the mask leaves the parameters unset
    public DiScope(Koin koin, Scope scope, ParametersHolder parameters, int mask, DefaultConstructorMarker marker) {
        this(koin, scope, (mask & 4) != 0 ? null : parameters);
    }
}

/*
 * Defers a Koin lookup of GetConfig until invoked, keeping the scope, qualifier and parameters
 * that the lookup will use.
 */
package pl.wp.ads.api.banner;

import adsdk.GetConfig;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;

public final class GetConfigLookup implements Function0 {
    public final Qualifier qualifier;
    public final Scope scope;
    public final Function0 parameters;

    public GetConfigLookup(Scope scope, Qualifier qualifier, Function0 parameters) {
        this.scope = scope;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
        // Resolves anew on each call; Reflection turns the Java class into the KClass that
        // Scope.get expects.
        return this.scope.get(Reflection.getOrCreateKotlinClass(GetConfig.class), this.qualifier, this.parameters);
    }
}

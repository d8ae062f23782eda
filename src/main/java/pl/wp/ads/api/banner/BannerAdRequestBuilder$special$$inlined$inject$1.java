package pl.wp.ads.api.banner;

import adsdk.GetConfig;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;

/**
 * Deferred lookup of GetConfig used by the builder's configLazy. It runs when the value is first
 * read, not when it is created.
 */
public final class BannerAdRequestBuilder$special$$inlined$inject$1 implements Function0 {
    public final Qualifier $qualifier;
    public final Scope $this_inject;
    public final Function0 $this_inject$inlined;

    public BannerAdRequestBuilder$special$$inlined$inject$1(Scope scope, Qualifier qualifier, Function0 parameters) {
        this.$this_inject = scope;
        this.$qualifier = qualifier;
        this.$this_inject$inlined = parameters;
    }

    @Override
    public final Object invoke() {
        Scope scope = this.$this_inject;
        // Uses the qualifier and parameters captured at construction; the builder passes null for
        // both.
        return scope.get(Reflection.getOrCreateKotlinClass(GetConfig.class), this.$qualifier, this.$this_inject$inlined);
    }
}

package pl.wp.ads.api.banner;

import adsdk.ReadConsent;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;

/**
 * Deferred lookup of ReadConsent used by the builder's consentLazy. It runs when the value is
 * first read, not when it is created.
 */
public final class BannerAdRequestBuilder$special$$inlined$inject$2 implements Function0 {
    public final Qualifier $qualifier;
    public final Scope $this_inject;
    public final Function0 $this_inject$inlined;

    public BannerAdRequestBuilder$special$$inlined$inject$2(Scope scope, Qualifier qualifier, Function0 parameters) {
        this.$this_inject = scope;
        this.$qualifier = qualifier;
        this.$this_inject$inlined = parameters;
    }

    @Override
    public final Object invoke() {
        Scope scope = this.$this_inject;
        // Uses the qualifier and parameters captured at construction; the builder passes null for
        // both.
        return scope.get(Reflection.getOrCreateKotlinClass(ReadConsent.class), this.$qualifier, this.$this_inject$inlined);
    }
}

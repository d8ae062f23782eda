/*
 * Function0 that looks up the ContextProvider in the root scope of the holder's Koin instance,
 * passing along the stored qualifier and parameter supplier; NetworkUtil builds one with both null
 * as the initializer of its lazy context.
 */
package app.core;

import app.values.ContextProvider;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class ContextResolver extends Lambda implements Function0 {
        public final KoinComponent holder;
        public final Qualifier qualifier;
        public final Function0 parameters;

        public ContextResolver(KoinComponent holder, Qualifier qualifier, Function0 parameters) {
            super(0);
            this.holder = holder;
            this.qualifier = qualifier;
            this.parameters = parameters;
        }

        @Override
        public final Object invoke() {
            KoinComponent component = this.holder;
            // The lookup runs on every invoke; any caching comes from the Lazy that wraps this
            // object.
            return component.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ContextProvider.class), this.qualifier, this.parameters);
        }
    }

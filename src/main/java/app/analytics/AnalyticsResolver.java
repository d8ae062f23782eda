/*
 * Looks up the Analytics implementation from the root scope of the holder's Koin instance, passing
 * along the stored qualifier and default factory. LazyAnalytics uses it as the initializer of its
 * lazy delegate, with both extra arguments null.
 */
package app.analytics;

import kotlin.jvm.functions.Function0;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;

public final class AnalyticsResolver extends Lambda implements Function0 {
    public final KoinComponent holder;

    public final Qualifier qualifier;

    public final Function0 defaultFactory;

    public AnalyticsResolver(KoinComponent holder, Qualifier qualifier, Function0 defaultFactory) {
        super(0);
        this.holder = holder;
        this.qualifier = qualifier;
        this.defaultFactory = defaultFactory;
    }

    public final Object invoke() {
        return this.holder.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(Analytics.class), this.qualifier, this.defaultFactory);
    }

}

package app.analytics;

import app.functions.Func0;
import app.util.Holder;
import app.values.Qualifier;

import app.lang.ClassRefs;
import app.lang.LambdaBase;

/**
 * Looks up Analytics in the root scope of the holder's container, applying the stored qualifier
 * and default factory.
 */
public final class AnalyticsResolver extends LambdaBase implements Func0 {
    public final Holder $this_resolveDependency;

    public final Qualifier $qualifier;

    public final Func0 $defaultFactory;

    public AnalyticsResolver(Holder holder, Qualifier qualifier, Func0 defaultFactory) {
        // 0 is the arity, since invoke takes no arguments.
        super(0);
        this.$this_resolveDependency = holder;
        this.$qualifier = qualifier;
        this.$defaultFactory = defaultFactory;
    }

    public final Object invoke() {
        // Both qualifier and defaultFactory may be null. LazyAnalytics passes null for both.
        Object value = this.$this_resolveDependency.provider().getRegistry().getRootScope().get(ClassRefs.of(Analytics.class), this.$qualifier, this.$defaultFactory);
        return value;
    }

}

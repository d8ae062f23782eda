/*
 * Defines the analytics entry point with three operations: setting persistent properties, tracking
 * an event with properties, and flushing. LazyAnalytics is a singleton, exposed through the
 * interface's instance field, that forwards every call to an Analytics implementation resolved
 * from Koin on first use. Callers therefore need no reference to the concrete implementation, and
 * the lookup cost is paid once.
 */
package app.analytics;

import kotlin.Lazy;
import kotlin.LazyKt;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.mp.KoinPlatformTools;

import kotlin.jvm.internal.Intrinsics;

public interface Analytics {

    void set(EventProperties eventProperties);

    void track(AnalyticsEvent event, EventProperties properties);

    void flush();

    abstract class AnalyticsDefaults {

        /**
         * Supplies the default for an omitted properties argument. Bit 2 of mask marks properties
         * as not passed, so a mask of 2 replaces it with a new empty EventProperties before
         * forwarding. A mask of 0 forwards the given value unchanged. A non-null handler always
         * throws.
         */
        public static void track$default(Analytics analytics, AnalyticsEvent event, EventProperties properties, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: track");
            } else {
                if ((mask & 2) != 0) {
                    properties = new EventProperties();
                }

                analytics.track(event, properties);
            }
        }
    }

    Analytics.LazyAnalytics instance = Analytics.LazyAnalytics.INSTANCE;

    final class LazyAnalytics implements Analytics, KoinComponent {

        public static final Lazy analyticsDelegate;
        public static final Analytics.LazyAnalytics INSTANCE = new Analytics.LazyAnalytics();

        /**
         * The first call runs AnalyticsResolver through the lazy delegate, and later calls reuse
         * the cached result. How that first resolution behaves across threads follows the lazy
         * mode chosen by Koin's platform default.
         */
        public final Analytics resolveAnalytics() {
            return (Analytics) analyticsDelegate.getValue();
        }

        public void set(EventProperties eventProperties) {
            Intrinsics.checkNotNullParameter(eventProperties, "properties");
            this.resolveAnalytics().set(eventProperties);
        }

        public void track(AnalyticsEvent event, EventProperties properties) {
            Intrinsics.checkNotNullParameter(event, "event");
            Intrinsics.checkNotNullParameter(properties, "properties");
            this.resolveAnalytics().track(event, properties);
        }

        public void flush() {
            this.resolveAnalytics().flush();
        }

        public Koin getKoin() {
            return KoinComponent.DefaultImpls.getKoin(this);
        }

        static {
            // Static initializers run in textual order, so INSTANCE is already assigned when it
            // is passed here as the holder.
            analyticsDelegate = LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(), new AnalyticsResolver(INSTANCE, null, null));
        }

    }

}

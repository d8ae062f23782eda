/*
 * Wraps a PageViewIdProvider so callers fetch the current page view id through one invoke call;
 * nothing is cached, so each call asks the provider again.
 */
package pl.wp.ads.api.common;

import kotlin.jvm.internal.Intrinsics;

public final class GetPageViewIdImpl {
    public final PageViewIdProvider pageViewIdProvider;

    public GetPageViewIdImpl(PageViewIdProvider pageViewIdProvider) {
        Intrinsics.checkNotNullParameter(pageViewIdProvider, "pageViewIdProvider");
        this.pageViewIdProvider = pageViewIdProvider;
    }

    public String invoke() {
        return this.pageViewIdProvider.getCurrentPageViewId();
    }
}

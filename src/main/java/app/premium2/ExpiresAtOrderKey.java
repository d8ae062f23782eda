/*
 * Singleton Function1 that returns an order's expiresAt as a Long. buildPremiumState uses it as
 * the final tie-break key when it sorts the merged orders for its log report.
 */
package app.premium2;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ExpiresAtOrderKey extends Lambda implements Function1
{
    public static final ExpiresAtOrderKey INSTANCE = new ExpiresAtOrderKey();

    public ExpiresAtOrderKey() {
        super(1);
    }

    public final Comparable selectKey(PremiumOrderEntity premiumOrderEntity) {
        Intrinsics.checkNotNullParameter(premiumOrderEntity, "it");
        // Boxed so that compareBy can compare it as a Comparable.
        return Long.valueOf(premiumOrderEntity.getExpiresAt());
    }

    @Override
    public Object invoke(Object obj) {
        return selectKey((PremiumOrderEntity) obj);
    }
}

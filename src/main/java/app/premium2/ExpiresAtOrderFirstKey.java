/*
 * Singleton Function1 that maps a PremiumOrderEntity to its expiresAt, boxed as a Long.
 * buildPremiumState uses it as the last key of the comparator whose greatest order becomes the
 * current one.
 */
package app.premium2;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ExpiresAtOrderFirstKey extends Lambda implements Function1
{
    public static final ExpiresAtOrderFirstKey INSTANCE = new ExpiresAtOrderFirstKey();

    public ExpiresAtOrderFirstKey() {
        super(1);
    }

    public final Comparable selectKey(PremiumOrderEntity premiumOrderEntity) {
        Intrinsics.checkNotNullParameter(premiumOrderEntity, "it");
        return Long.valueOf(premiumOrderEntity.getExpiresAt());
    }

    @Override
    public Object invoke(Object obj) {
        // An argument that is not a PremiumOrderEntity throws ClassCastException at this cast.
        return selectKey((PremiumOrderEntity) obj);
    }
}

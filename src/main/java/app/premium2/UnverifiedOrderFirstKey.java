package app.premium2;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Singleton Function1 used as the first comparator key when buildPremiumState picks the current
 * order with maxWithOrNull.
 */
public final class UnverifiedOrderFirstKey extends Lambda implements Function1
{
    public static final UnverifiedOrderFirstKey INSTANCE = new UnverifiedOrderFirstKey();

    public UnverifiedOrderFirstKey() {
        super(1);
    }

    public final Comparable selectKey(PremiumOrderEntity premiumOrderEntity) {
        Intrinsics.checkNotNullParameter(premiumOrderEntity, "it");
        // Negated: an unverified order keys true, which sorts after false, so under a max
        // selection it outranks any verified order.
        return Boolean.valueOf(!premiumOrderEntity.isVerified());
    }

    @Override
    public Object invoke(Object obj) {
        return selectKey((PremiumOrderEntity) obj);
    }
}

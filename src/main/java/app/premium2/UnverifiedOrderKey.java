package app.premium2;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Singleton Function1 that gives the first key of the log sort in buildPremiumState.
 */
public final class UnverifiedOrderKey extends Lambda implements Function1
{
    public static final UnverifiedOrderKey INSTANCE = new UnverifiedOrderKey();

    public UnverifiedOrderKey() {
        super(1);
    }

    public final Comparable selectKey(PremiumOrderEntity premiumOrderEntity) {
        Intrinsics.checkNotNullParameter(premiumOrderEntity, "it");
        // Negated, so verified orders key false and sort before unverified ones in ascending
        // order; the log then reverses that order.
        return Boolean.valueOf(!premiumOrderEntity.isVerified());
    }

    @Override
    public Object invoke(Object obj) {
        return selectKey((PremiumOrderEntity) obj);
    }
}

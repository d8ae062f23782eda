package app.premium2;

import ge.l_2;

import he.s_2;
import he.t_2;

/**
 * Same key as UnverifiedOrderKey: true for unverified orders. Used when choosing the current order
 * in buildPremiumState.
 */
public final class UnverifiedOrderFirstKey extends t_2 implements l_2
{
    public static final UnverifiedOrderFirstKey INSTANCE = new UnverifiedOrderFirstKey();

    public UnverifiedOrderFirstKey() {
        super(1);
    }

    public final Comparable selectKey(PremiumOrderEntity premiumOrderEntity) {
        s_2.e(premiumOrderEntity, "it");
        return Boolean.valueOf(!premiumOrderEntity.getIsVerified());
    }

    @Override // ge.l_2
    public Object k(Object obj) {
        return selectKey((PremiumOrderEntity) obj);
    }
}

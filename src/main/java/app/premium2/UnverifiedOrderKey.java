package app.premium2;

import ge.l_2;

import he.s_2;
import he.t_2;

/**
 * Sort key that is true for unverified orders, so they order after verified ones. Used only for
 * the logged merged list.
 */
public final class UnverifiedOrderKey extends t_2 implements l_2
{
    public static final UnverifiedOrderKey INSTANCE = new UnverifiedOrderKey();

    public UnverifiedOrderKey() {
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

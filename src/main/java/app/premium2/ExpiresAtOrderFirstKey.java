package app.premium2;

import ge.l_2;

import he.s_2;
import he.t_2;

/**
 * Same key as ExpiresAtOrderKey: expiresAt. It is the last tie-breaker when choosing the current
 * order in buildPremiumState.
 */
public final class ExpiresAtOrderFirstKey extends t_2 implements l_2
{
    public static final ExpiresAtOrderFirstKey INSTANCE = new ExpiresAtOrderFirstKey();

    public ExpiresAtOrderFirstKey() {
        super(1);
    }

    public final Comparable selectKey(PremiumOrderEntity premiumOrderEntity) {
        s_2.e(premiumOrderEntity, "it");
        return Long.valueOf(premiumOrderEntity.getExpiresAt());
    }

    @Override // ge.l_2
    public Object k(Object obj) {
        return selectKey((PremiumOrderEntity) obj);
    }
}

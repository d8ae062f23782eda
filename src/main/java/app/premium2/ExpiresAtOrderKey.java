package app.premium2;

import ge.l_2;

import he.s_2;
import he.t_2;

/**
 * Sort key by expiresAt, earlier first. Used only as the last tie-breaker when ordering the logged
 * merged list.
 */
public final class ExpiresAtOrderKey extends t_2 implements l_2
{
    public static final ExpiresAtOrderKey INSTANCE = new ExpiresAtOrderKey();

    public ExpiresAtOrderKey() {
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

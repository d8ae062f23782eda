/*
 * Converts a SubscriptionOrder into a PremiumOrderEntity draft that carries only its subscription
 * id, purchase token and auto-renew flag. Every other argument is a zero, null, false or fixed
 * constant.
 */
package app.premium;

import app.premium2.PremiumOrderEntity;
import kotlin.jvm.internal.Intrinsics;

public abstract class SubscriptionOrderMapping {

    public static final PremiumOrderEntity toPremiumOrderDraft(SubscriptionOrder subscriptionOrder) {
        Intrinsics.checkNotNullParameter(subscriptionOrder, "<this>");
        return new PremiumOrderEntity(0L, null, 1, 0.0, 0L, 0L, 0L, null, subscriptionOrder.isAutoRenewing(), false, false, subscriptionOrder.getSubscriptionId(), subscriptionOrder.getPurchaseToken(), null, 0L, 16384, null);
    }
}

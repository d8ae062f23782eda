/*
 * Converts a network premium order resource into a stored order entity, passing its fields through
 * positionally and scaling three timestamps by a thousand.
 */
package premium.mapping;

import kotlin.jvm.internal.Intrinsics;

import pl.meltadex.shared.premium.data.network.PremiumOrderResource;

import app.premium2.PremiumOrderEntity;

public abstract class PremiumOrderMapper {
    // Timestamps arrive in seconds and are stored in milliseconds.
    public static final PremiumOrderEntity toSubscription(PremiumOrderResource premiumOrderResource) {
        // Rejects a null resource before any getter is read.
        Intrinsics.checkNotNullParameter(premiumOrderResource, "<this>");
        long millisPerSecond = 1000;
        // Arguments are positional, so their order must match the entity constructor. For example,
        // an expiry of 90 seconds is stored as 90000, and a trial or auto-resume value of 0 stays
        // 0. The auto-renewing flag is boxed to fit a Boolean parameter.
        return new PremiumOrderEntity(premiumOrderResource.getOrderId(), premiumOrderResource.getProductId(), premiumOrderResource.getProductType(), premiumOrderResource.getProductPrice(), premiumOrderResource.getExpiresAt() * millisPerSecond, premiumOrderResource.getTrialExpiresAt() * millisPerSecond, millisPerSecond * premiumOrderResource.getAutoResumesAt(), Boolean.valueOf(premiumOrderResource.isAutoRenewing()), null, premiumOrderResource.getHasPaymentIssue(), premiumOrderResource.isVerified(), premiumOrderResource.getSubscriptionId(), premiumOrderResource.getPurchaseToken(), premiumOrderResource.getUserId(), 0L, 16384, null);
    }
}

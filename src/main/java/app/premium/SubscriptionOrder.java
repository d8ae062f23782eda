/*
 * Immutable record of one store subscription: its id, its purchase token, and an auto-renew flag
 * that may be unknown. Value equality covers all three fields.
 */
package app.premium;

import kotlin.jvm.internal.Intrinsics;

public final class SubscriptionOrder {

    public final String subscriptionId;
    public final String purchaseToken;
    /**
     * Null means the auto-renew state is unknown. Unlike PremiumOrder.isAutoRenewing, the getter
     * below returns the null as is instead of throwing.
     */
    public final Boolean isAutoRenewing;

    public SubscriptionOrder(String subscriptionId, String purchaseToken, Boolean isAutoRenewing) {
        // Both identifiers must be non-null, and Intrinsics throws for a null one before any field
        // is set.
        Intrinsics.checkNotNullParameter(subscriptionId, "subscriptionId");
        Intrinsics.checkNotNullParameter(purchaseToken, "purchaseToken");
        this.subscriptionId = subscriptionId;
        this.purchaseToken = purchaseToken;
        this.isAutoRenewing = isAutoRenewing;
    }

    public final String getPurchaseToken() {
        return this.purchaseToken;
    }

    public final String getSubscriptionId() {
        return this.subscriptionId;
    }

    public final Boolean isAutoRenewing() {
        return this.isAutoRenewing;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SubscriptionOrder)) return false;
        SubscriptionOrder subscriptionOrder = (SubscriptionOrder) obj;
        if (!Intrinsics.areEqual(this.subscriptionId, subscriptionOrder.subscriptionId)) return false;
        if (!Intrinsics.areEqual(this.purchaseToken, subscriptionOrder.purchaseToken)) return false;
        if (!Intrinsics.areEqual(this.isAutoRenewing, subscriptionOrder.isAutoRenewing)) return false;
        return true;
    }

    public int hashCode() {
        // The hash is (subscriptionId.hashCode() * 31 + purchaseToken.hashCode()) * 31, plus 0 for
        // a null flag or the Boolean's hash otherwise.
        int r = ((this.subscriptionId.hashCode() * 31) + this.purchaseToken.hashCode()) * 31;
        Boolean autoRenewing = this.isAutoRenewing;
        return r + (autoRenewing == null ? 0 : autoRenewing.hashCode());
    }

    public String toString() {
        return "SubscriptionOrder(subscriptionId=" + this.subscriptionId + ", purchaseToken=" + this.purchaseToken + ", isAutoRenewing=" + this.isAutoRenewing + ")";
    }
}

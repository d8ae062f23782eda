/*
 * Immutable record of one premium order. It holds the product, the expiry, trial-expiry and
 * auto-resume timestamps, the payment and verification flags, the store identifiers, and stored
 * status flags such as active, trial-active, expired and unassigned. Every status is kept exactly
 * as passed in, and no getter derives one value from another. Only the auto-renew flag is
 * nullable, and its getter throws instead of returning null, so callers must ask for it only when
 * the flag is known to be set.
 */
package app.premium;

import kotlin.jvm.internal.Intrinsics;

public final class PremiumOrder {

    public final long orderId;
    public final PremiumProduct product;
    public final long expiresAt;
    public final long trialExpiresAt;
    /**
     * PremiumOrderLabels treats 0 here as no scheduled resume, and any other value as a resume
     * time to format.
     */
    public final long autoResumeAt;
    /**
     * Nullable, and read only through isAutoRenewing, which refuses a null value.
     */
    public final Boolean _isAutoRenewing;
    public final boolean hasPaymentIssue;
    public final boolean isVerified;
    public final String subscriptionId;
    public final String purchaseToken;
    /**
     * Stored as given. The label code reads this flag directly and never compares expiresAt with
     * the current time.
     */
    public final boolean isActive;
    public final boolean isTrialActive;
    public final boolean hasExpired;
    public final boolean isUnassigned;

    public PremiumOrder(long orderId, PremiumProduct product, long expiresAt, long trialExpiresAt, long autoResumeAt, Boolean isAutoRenewing, boolean hasPaymentIssue, boolean isVerified, String subscriptionId, String purchaseToken, boolean isActive, boolean isTrialActive, boolean hasExpired, boolean isUnassigned) {
        // Only product is null-checked, so subscriptionId and purchaseToken may be null.
        Intrinsics.checkNotNullParameter(product, "product");
        this.orderId = orderId;
        this.product = product;
        this.expiresAt = expiresAt;
        this.trialExpiresAt = trialExpiresAt;
        this.autoResumeAt = autoResumeAt;
        this._isAutoRenewing = isAutoRenewing;
        this.hasPaymentIssue = hasPaymentIssue;
        this.isVerified = isVerified;
        this.subscriptionId = subscriptionId;
        this.purchaseToken = purchaseToken;
        this.isActive = isActive;
        this.isTrialActive = isTrialActive;
        this.hasExpired = hasExpired;
        this.isUnassigned = isUnassigned;
    }

    public final long getAutoResumeAt() {
        return this.autoResumeAt;
    }

    public final long getExpiresAt() {
        return this.expiresAt;
    }

    public final boolean hasExpired() {
        return this.hasExpired;
    }

    public final boolean hasPaymentIssue() {
        return this.hasPaymentIssue;
    }

    public final long getOrderId() {
        return this.orderId;
    }

    public final PremiumProduct getProduct() {
        return this.product;
    }

    public final String getPurchaseToken() {
        return this.purchaseToken;
    }

    public final String getSubscriptionId() {
        return this.subscriptionId;
    }

    public final long getTrialExpiresAt() {
        return this.trialExpiresAt;
    }

    public final boolean isActive() {
        return this.isActive;
    }

    /**
     * Unboxes the stored flag and throws a RuntimeException when it is null. Callers such as the
     * label helpers must therefore reach it only for orders built with a non-null flag.
     */
    public final boolean isAutoRenewing() {
        Boolean autoRenewing = this._isAutoRenewing;
        if (autoRenewing != null) return autoRenewing;
        throw new RuntimeException("isAutoRenewing can't be called when null (check for isVerified first)");
    }

    public final boolean isTrialActive() {
        return this.isTrialActive;
    }

    public final boolean isUnassigned() {
        return this.isUnassigned;
    }

    public final boolean isVerified() {
        return this.isVerified;
    }

    /**
     * Two orders are equal only when all fourteen fields match. Nullable fields compare through
     * Intrinsics.areEqual, so two nulls count as equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PremiumOrder)) return false;
        PremiumOrder premiumOrder = (PremiumOrder) obj;
        if (this.orderId != premiumOrder.orderId) return false;
        if (!Intrinsics.areEqual(this.product, premiumOrder.product)) return false;
        if (this.expiresAt != premiumOrder.expiresAt) return false;
        if (this.trialExpiresAt != premiumOrder.trialExpiresAt) return false;
        if (this.autoResumeAt != premiumOrder.autoResumeAt) return false;
        if (!Intrinsics.areEqual(this._isAutoRenewing, premiumOrder._isAutoRenewing)) return false;
        if (this.hasPaymentIssue != premiumOrder.hasPaymentIssue) return false;
        if (this.isVerified != premiumOrder.isVerified) return false;
        if (!Intrinsics.areEqual(this.subscriptionId, premiumOrder.subscriptionId)) return false;
        if (!Intrinsics.areEqual(this.purchaseToken, premiumOrder.purchaseToken)) return false;
        if (this.isActive != premiumOrder.isActive) return false;
        if (this.isTrialActive != premiumOrder.isTrialActive) return false;
        if (this.hasExpired != premiumOrder.hasExpired) return false;
        if (this.isUnassigned != premiumOrder.isUnassigned) return false;
        return true;
    }

    public int hashCode() {
        // Fields are folded in declaration order as h = h * 31 + fieldHash. Null references add 0,
        // and int overflow simply wraps.
        int r = ((((Long.hashCode(this.orderId) * 31 + this.product.hashCode()) * 31 + Long.hashCode(this.expiresAt)) * 31 + Long.hashCode(this.trialExpiresAt)) * 31 + Long.hashCode(this.autoResumeAt)) * 31;
        Boolean autoRenewing = this._isAutoRenewing;
        int r2 = (((r + (autoRenewing == null ? 0 : autoRenewing.hashCode())) * 31 + Boolean.hashCode(this.hasPaymentIssue)) * 31 + Boolean.hashCode(this.isVerified)) * 31;
        String subscription = this.subscriptionId;
        int r3 = (r2 + (subscription == null ? 0 : subscription.hashCode())) * 31;
        String token = this.purchaseToken;
        return ((((r3 + (token != null ? token.hashCode() : 0)) * 31 + Boolean.hashCode(this.isActive)) * 31 + Boolean.hashCode(this.isTrialActive)) * 31 + Boolean.hashCode(this.hasExpired)) * 31 + Boolean.hashCode(this.isUnassigned);
    }

    /**
     * Lists every field by name, including the raw _isAutoRenewing value, which prints as null
     * when unset.
     */
    public String toString() {
        return "PremiumOrder(orderId=" + this.orderId + ", product=" + this.product + ", expiresAt=" + this.expiresAt + ", trialExpiresAt=" + this.trialExpiresAt + ", autoResumeAt=" + this.autoResumeAt + ", _isAutoRenewing=" + this._isAutoRenewing + ", hasPaymentIssue=" + this.hasPaymentIssue + ", isVerified=" + this.isVerified + ", subscriptionId=" + this.subscriptionId + ", purchaseToken=" + this.purchaseToken + ", isActive=" + this.isActive + ", isTrialActive=" + this.isTrialActive + ", hasExpired=" + this.hasExpired + ", isUnassigned=" + this.isUnassigned + ")";
    }
}

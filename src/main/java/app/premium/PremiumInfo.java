/*
 * Holds a user's premium state: the current order, which may be null, and whether a trial has been
 * used. Equality, hashing and the printed form cover both fields.
 */
package app.premium;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PremiumInfo {

    public final PremiumOrder currentOrder;
    public final boolean isTrialUsed;

    // Default-argument constructor: each set bit in mask replaces the matching argument with its default.
    public PremiumInfo(PremiumOrder premiumOrder, boolean trialUsed, int mask, DefaultConstructorMarker marker) {
        // For example, mask 3 yields PremiumInfo(null, false) whatever arguments are given, while
        // mask 0 keeps both arguments as passed.
        this((mask & 1) != 0 ? null : premiumOrder, (mask & 2) != 0 ? false : trialUsed);
    }

    public final PremiumOrder getCurrentOrder() {
        return this.currentOrder;
    }

    /**
     * True only when an order exists and that order reports itself active. A null order gives
     * false rather than an exception.
     */
    public final boolean hasActiveOrder() {
        PremiumOrder order = this.currentOrder;
        boolean active = false;
        if (order != null && order.isActive()) {
            active = true;
        }
        return active;
    }

    public final boolean isTrialUsed() {
        return this.isTrialUsed;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PremiumInfo)) return false;
        PremiumInfo premiumInfo = (PremiumInfo) obj;
        if (!Intrinsics.areEqual(this.currentOrder, premiumInfo.currentOrder)) return false;
        if (this.isTrialUsed != premiumInfo.isTrialUsed) return false;
        return true;
    }

    public int hashCode() {
        PremiumOrder premiumOrder = this.currentOrder;
        // A null order hashes as 0, so two infos with no order differ only by the trial flag.
        return (premiumOrder == null ? 0 : premiumOrder.hashCode()) * 31 + Boolean.hashCode(this.isTrialUsed);
    }

    public String toString() {
        return "PremiumInfo(currentOrder=" + this.currentOrder + ", isTrialUsed=" + this.isTrialUsed + ")";
    }

    public PremiumInfo(PremiumOrder premiumOrder, boolean trialUsed) {
        this.currentOrder = premiumOrder;
        this.isTrialUsed = trialUsed;
    }
}

/*
 * Pairs a required product id with optional subscription price information. Both fields take part
 * in equality, hashing and the printed form.
 */
package app.premium;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PremiumProductDetails {

    public final String productId;
    /**
     * Null when no price information was supplied.
     */
    public final PriceInfo subscriptionProduct;

    // Default-argument constructor: bit 2 of mask replaces subscriptionProduct with null.
    public PremiumProductDetails(String productId, PriceInfo priceInfo, int mask, DefaultConstructorMarker marker) {
        // productId is always passed through unchanged, so a null productId still fails the main
        // constructor's check.
        this(productId, (mask & 2) != 0 ? null : priceInfo);
    }

    public final String getProductId() {
        return this.productId;
    }

    public final PriceInfo getSubscriptionProduct() {
        return this.subscriptionProduct;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PremiumProductDetails)) return false;
        PremiumProductDetails premiumProductDetails = (PremiumProductDetails) obj;
        if (!Intrinsics.areEqual(this.productId, premiumProductDetails.productId)) return false;
        if (!Intrinsics.areEqual(this.subscriptionProduct, premiumProductDetails.subscriptionProduct)) return false;
        return true;
    }

    public int hashCode() {
        // productId is non-null by construction, so only subscriptionProduct needs the null-to-0
        // case.
        int r = this.productId.hashCode() * 31;
        PriceInfo priceInfo = this.subscriptionProduct;
        return r + (priceInfo == null ? 0 : priceInfo.hashCode());
    }

    public String toString() {
        return "PremiumProductDetails(productId=" + this.productId + ", subscriptionProduct=" + this.subscriptionProduct + ")";
    }

    public PremiumProductDetails(String productId, PriceInfo priceInfo) {
        Intrinsics.checkNotNullParameter(productId, "productId");
        this.productId = productId;
        this.subscriptionProduct = priceInfo;
    }
}

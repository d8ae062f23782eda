/*
 * Describes a premium product by id, numeric type and price, and maps the id to the store that
 * sells it. Equality, hashing and the printed form cover all three fields.
 */
package app.premium;

import kotlin.jvm.internal.Intrinsics;

public final class PremiumProduct {

    /**
     * An empty holder published as the static Companion field.
     */
    public static final Companion Companion = new Companion();

    /**
     * May be null. A null id compares and hashes without error and maps to PremiumStore.OTHER.
     */
    public final String id;
    public final int type;
    public final double price;

    public PremiumProduct(String id, int type, double price) {
        this.id = id;
        this.type = type;
        this.price = price;
    }

    public final String getId() {
        return this.id;
    }

    public final double getPrice() {
        return this.price;
    }

    /**
     * Looks up the exact, case-sensitive id. Listed ids map to INTERNAL, GOOGLE_PLAY or
     * APPLE_APP_STORE, and null or unlisted ids map to OTHER. For example,
     * "premium_1_month_subs_google" gives GOOGLE_PLAY but "Premium_1_month_subs_google" gives
     * OTHER.
     */
    public final PremiumStore getProductStore() {
        String str = this.id;
        if (str != null) {
            switch (str) {
                case "1_year_access":
                    return PremiumStore.INTERNAL;
                case "1_year_promo_ios":
                    return PremiumStore.INTERNAL;
                case "1_month_promo_code":
                    return PremiumStore.INTERNAL;
                case "1_week_trial":
                    return PremiumStore.INTERNAL;
                case "offline1months_subscription":
                    return PremiumStore.GOOGLE_PLAY;
                case "1_month_access":
                    return PremiumStore.INTERNAL;
                case "offline1year_subscription":
                    return PremiumStore.GOOGLE_PLAY;
                case "premium_1_year_subs_google":
                    return PremiumStore.GOOGLE_PLAY;
                case "premium_1_month_subs_google":
                    return PremiumStore.GOOGLE_PLAY;
                case "premium_1_year_subs_apple":
                    return PremiumStore.APPLE_APP_STORE;
                case "premium_1_month_subs_apple":
                    return PremiumStore.APPLE_APP_STORE;
                case "1_year_promo_code":
                    return PremiumStore.INTERNAL;
                default:
                    break;
            }
        }
        return PremiumStore.OTHER;
    }

    public final int getType() {
        return this.type;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PremiumProduct)) return false;
        PremiumProduct premiumProduct = (PremiumProduct) obj;
        if (!Intrinsics.areEqual(this.id, premiumProduct.id)) return false;
        if (this.type != premiumProduct.type) return false;
        // Double.compare treats two NaN prices as equal and treats 0.0 and -0.0 as different,
        // which matches Double.hashCode in hashCode below.
        if (Double.compare(this.price, premiumProduct.price) != 0) return false;
        return true;
    }

    public int hashCode() {
        String str = this.id;
        // A null id counts as 0, giving hash = (0 * 31 + type) * 31 + Double.hashCode(price).
        return ((((str == null ? 0 : str.hashCode()) * 31) + this.type) * 31) + Double.hashCode(this.price);
    }

    public String toString() {
        return "PremiumProduct(id=" + this.id + ", type=" + this.type + ", price=" + this.price + ")";
    }

	public static final class Companion {
    }
}

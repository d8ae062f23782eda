/*
 * Immutable pair of an order list and an optional RuntimeError that are returned together, with
 * value equality over both fields.
 */
package app.premium;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import pl.meltadex.shared.RuntimeError;

public final class PlatformOrdersResult {

    public final List orders;
    public final RuntimeError error;

    public PlatformOrdersResult(List orders, RuntimeError error) {
        // orders must be non-null, while a null error is allowed and contributes 0 to the hash.
        Intrinsics.checkNotNullParameter(orders, "orders");
        this.orders = orders;
        this.error = error;
    }

    public final RuntimeError getError() {
        return this.error;
    }

    public final List getOrders() {
        return this.orders;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PlatformOrdersResult)) return false;
        PlatformOrdersResult o = (PlatformOrdersResult) obj;
        if (!Intrinsics.areEqual(this.orders, o.orders)) return false;
        if (!Intrinsics.areEqual(this.error, o.error)) return false;
        return true;
    }

    public int hashCode() {
        // The hash is orders.hashCode() * 31 plus the error's hash, so results that are equal also
        // hash alike, as equals requires.
        int r = this.orders.hashCode() * 31;
        RuntimeError e = this.error;
        return r + (e == null ? 0 : e.hashCode());
    }

    public String toString() {
        return "PlatformOrdersResult(orders=" + this.orders + ", error=" + this.error + ")";
    }
}

/*
 * Billing error whose reason is always the fixed text "Purchase cancelled."
 */
package pl.meltadex.shared;

public final class PurchaseCancelledError extends BillingError {
    public PurchaseCancelledError(String message) {
        super(message, "Purchase cancelled.");
    }
}

/*
 * Unchecked billing failure that keeps its reason separately and also appends it to the message.
 */
package pl.meltadex.shared;

public class BillingError extends RuntimeError {
    private final String reason;

    public BillingError(String message, String reason) {
        super(message + ", reason=" + reason, null);
        this.reason = reason;
    }

    public final String getReason() {
        return this.reason;
    }
}

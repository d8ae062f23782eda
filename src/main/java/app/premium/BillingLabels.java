/*
 * Turns Play Billing status values into short display strings. billingErrorMessage maps a
 * BillingResult's response code to fixed text, and connectionStateName maps a nullable
 * connection-state integer to an upper-case name. Both are stateless static helpers, and
 * connectionStateLabel simply forwards to connectionStateName.
 */
package app.premium;

import com.android.billingclient.api.BillingResult;
import kotlin.jvm.internal.Intrinsics;

public abstract class BillingLabels {

    /**
     * Codes are tested in order. A code outside the listed set, for example 0 or 9, falls through
     * to the debug message when that message is non-empty, and otherwise to text such as "Unknown
     * error, code=9.".
     */
    public static final String billingErrorMessage(BillingResult billingResult) {
        Intrinsics.checkNotNullParameter(billingResult, "<this>");
        if (billingResult.getResponseCode() == -3) return "Service timeout.";
        if (billingResult.getResponseCode() == -2) return "Feature not supported.";
        if (billingResult.getResponseCode() == -1) return "Service disconnected.";
        if (billingResult.getResponseCode() == 1) return "User canceled.";
        if (billingResult.getResponseCode() == 2) return "Service unavailable.";
        if (billingResult.getResponseCode() == 3) return "Billing unavailable.";
        if (billingResult.getResponseCode() == 4) return "Item unavailable.";
        if (billingResult.getResponseCode() == 5) return "Developer error.";
        if (billingResult.getResponseCode() == 6) return "Error.";
        if (billingResult.getResponseCode() == 7) return "Item already owned.";
        if (billingResult.getResponseCode() == 8) return "Item not owned.";
        if (billingResult.getResponseCode() == 12) return "Network error.";
        if (billingResult.getDebugMessage().length() > 0) return billingResult.getDebugMessage();
        return "Unknown error, code=" + billingResult.getResponseCode() + ".";
    }

    public static final String connectionStateName(Integer num) {
        // 0, 1, 2 and 3 give DISCONNECTED, CONNECTING, CONNECTED and CLOSED. Null or any other
        // value, such as 4, gives UNKNOWN.
        if (num == null || num.intValue() != 0) {
            if (num == null || num.intValue() != 1) {
                if (num == null || num.intValue() != 2) {
                    return (num == null || num.intValue() != 3) ? "UNKNOWN" : "CLOSED";
                }
                return "CONNECTED";
            }
            return "CONNECTING";
        }
        return "DISCONNECTED";
    }

    public static final String connectionStateLabel(Integer num) {
        return connectionStateName(num);
    }
}

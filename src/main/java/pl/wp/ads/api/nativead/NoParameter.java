/*
 * Exception for a required native builder parameter, with the message "Parameter <name> is not
 * passed".
 */
package pl.wp.ads.api.nativead;

import kotlin.jvm.internal.Intrinsics;

public final class NoParameter extends IllegalArgumentException {
    public NoParameter(String parameterName) {
        super("Parameter " + parameterName + " is not passed");
        Intrinsics.checkNotNullParameter(parameterName, "parameterName");
    }
}

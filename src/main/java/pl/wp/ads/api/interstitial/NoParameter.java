/*
 * Exception signalling a required builder parameter, with the message "Parameter <name> is not
 * passed".
 */
package pl.wp.ads.api.interstitial;

import kotlin.jvm.internal.Intrinsics;

public final class NoParameter
        extends IllegalArgumentException
{
    public NoParameter( String parameterName )
    {
        super( "Parameter " + parameterName + " is not passed" );
        // The message is built before this null check runs.
        Intrinsics.checkNotNullParameter( parameterName, "parameterName" );
    }
}

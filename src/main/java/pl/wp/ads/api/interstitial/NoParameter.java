package pl.wp.ads.api.interstitial;

import gk.t_2;

/**
 * An IllegalArgumentException whose message reads, for example, "Parameter tagId is not passed".
 */
public final class NoParameter
        extends IllegalArgumentException
{
    public NoParameter( String parameterName )
    {
        t_2.f( parameterName, "parameterName" );
        super( "Parameter " + parameterName + " is not passed" );
    }
}

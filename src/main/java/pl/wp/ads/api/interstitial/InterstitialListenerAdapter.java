/*
 * Adapts the core interstitial event listener to the public InterstitialListener and forwards each
 * callback. A null listener silently drops every event. Failures are translated into the public
 * InterstitialError enum by ordinal.
 */
package pl.wp.ads.api.interstitial;

import core.InterstitialEventsListener;
import core.InterstitialFailure;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

final class InterstitialListenerAdapter
        implements InterstitialEventsListener
{
    public final InterstitialListener listener;

    public InterstitialListenerAdapter( InterstitialListener interstitialListener )
    {
        this.listener = interstitialListener;
    }

    @Override
    public void onDismissed()
    {
        InterstitialListener listener = this.listener;
        if( listener != null )
        {
            listener.onDismissed();
        }
    }

    @Override
    public void onError( InterstitialFailure failure )
    {
        // A null failure throws here even when no listener is set, because the check comes before
        // the listener test.
        Intrinsics.checkNotNullParameter( failure, "error" );
        InterstitialListener listener = this.listener;
        if( listener != null )
        {
            InterstitialError error;
            // The mapping is 0 to ShowWithoutLoad, 1 to AdLoadFailed, 2 to BlockedByCapping and 3
            // to AdAlreadyShown. It depends on the declaration order of InterstitialFailure, so
            // reordering those constants changes which error is reported. Any other ordinal
            // throws.
            int ordinal = failure.ordinal();
            if( ordinal == 0 )
            {
                error = InterstitialError.ShowWithoutLoad;
            }
            else if( ordinal == 1 )
            {
                error = InterstitialError.AdLoadFailed;
            }
            else if( ordinal == 2 )
            {
                error = InterstitialError.BlockedByCapping;
            }
            else if( ordinal != 3 )
            {
                throw new NoWhenBranchMatchedException();
            }
            else
            {
                error = InterstitialError.AdAlreadyShown;
            }

            listener.onError( error );
        }
    }

    @Override
    public void onLoaded()
    {
        InterstitialListener listener = this.listener;
        if( listener != null )
        {
            listener.onLoaded();
        }
    }

    @Override
    public void onShown()
    {
        InterstitialListener listener = this.listener;
        if( listener != null )
        {
            listener.onShown();
        }
    }
}

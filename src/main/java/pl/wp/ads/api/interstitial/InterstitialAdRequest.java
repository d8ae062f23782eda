/*
 * Wraps an interstitial ad behind load, refresh, cancel, show and isLoaded calls. The constructor
 * starts a coroutine that forwards engine events to the listener. load and refresh launch a
 * LoadInterstitialAdTask on the main dispatcher and return without waiting for it. show reads the
 * controller's state and branches. A missing load or an already-shown creative emits an error.
 * Otherwise it opens InterstitialModalActivity, appends a timestamped impression to the stored
 * history, and marks the creative's hash as shown.
 */
package pl.wp.ads.api.interstitial;

import android.content.Context;
import android.content.Intent;

import core.AdController;
import core.AdLoaded;
import core.AdNotLoaded;
import core.AdState;
import core.BindEngineEventsTask;
import core.BindEngineEventsToInterstitialListener;
import core.DefaultAdController;
import core.ImpressionTimestamp;
import core.InterstitialImpression;
import core.InterstitialImpressionsStorage;
import core.InterstitialShowError;
import core.LoadInterstitialAd;
import core.LoadInterstitialAdTask;
import core.OpenInterstitialModal;
import core.RecordInterstitialImpression;
import core.SharedPreferencesStorage;
import core.ShowInterstitialAd;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import pl.wp.ads.interstitial.InterstitialModalActivity;

public final class InterstitialAdRequest
{
    /**
     * cancel, refresh and isLoaded read state through this controller, while show reads it through
     * showInterstitialAd.adController instead.
     */
    public final AdController adController;
    public final LoadInterstitialAd loadInterstitialAd;
    public final ShowInterstitialAd showInterstitialAd;

    /**
     * Fields are assigned before the event-binding coroutine is launched, and the launch returns
     * at once.
     */
    public InterstitialAdRequest( ShowInterstitialAd showInterstitialAd, LoadInterstitialAd loadInterstitialAd,
            AdController adController, BindEngineEventsToInterstitialListener bindEngineEventsToInterstitialListener )
    {
        this.adController = adController;
        this.showInterstitialAd = showInterstitialAd;
        this.loadInterstitialAd = loadInterstitialAd;

        // Forward engine events to the interstitial listener on the main dispatcher
        BuildersKt.launch( bindEngineEventsToInterstitialListener.scope, bindEngineEventsToInterstitialListener.dispatchers.main, CoroutineStart.DEFAULT,
                new BindEngineEventsTask( bindEngineEventsToInterstitialListener, null ) );
    }

    /**
     * The cast means any AdController that is not a DefaultAdController fails here with
     * ClassCastException.
     */
    public final void cancel()
    {
        ((DefaultAdController) this.adController).cancel();
    }

    /**
     * AdNotLoaded maps to false and AdLoaded to true; any other AdState throws
     * NoWhenBranchMatchedException.
     */
    public final boolean isLoaded()
    {
        AdState state = ((DefaultAdController) this.adController).getState();
        if( state instanceof AdNotLoaded )
        {
            return false;
        }
        else if( state instanceof AdLoaded )
        {
            return true;
        }
        else
        {
            throw new NoWhenBranchMatchedException();
        }
    }

    public final void load()
    {
        LoadInterstitialAd loadAd = this.loadInterstitialAd;
        BuildersKt.launch( loadAd.scope, loadAd.dispatchers.main, CoroutineStart.DEFAULT, new LoadInterstitialAdTask( loadAd, null ) );
    }

    /**
     * Cancels the controller first, then starts the same asynchronous load that load() starts.
     */
    public final void refresh()
    {
        ((DefaultAdController) this.adController).cancel();
        LoadInterstitialAd loadAd = this.loadInterstitialAd;
        BuildersKt.launch( loadAd.scope, loadAd.dispatchers.main, CoroutineStart.DEFAULT, new LoadInterstitialAdTask( loadAd, null ) );
    }

    /**
     * Only an AdLoaded state whose creationHash is not yet in shownCreationHashes opens the modal;
     * both other outcomes emit an error and return without side effects.
     */
    public final void show()
    {
        ShowInterstitialAd showAd = this.showInterstitialAd;
        AdState state = ((DefaultAdController) showAd.adController).getState();
        if( state instanceof AdNotLoaded )
        {
            // Nothing is opened or recorded; the caller learns of it only through the error
            // emitter.
            showAd.errorEmitter.emit( InterstitialShowError.ShowWithoutLoad );
        }
        else if( state instanceof AdLoaded )
        {
            String hash = ((AdLoaded) state).creationHash;
            // Showing the same loaded creative twice gives AdAlreadyShown on the second call,
            // because the hash was added after the first show.
            if( showAd.shownAds.shownCreationHashes.contains( hash ) )
            {
                showAd.errorEmitter.emit( InterstitialShowError.AdAlreadyShown );
            }
            else
            {
                OpenInterstitialModal openModal = showAd.openModal;
                Context context = openModal.appContext.context;
                Intent intent = new Intent( context, InterstitialModalActivity.class );
                // Starting an Activity from a Context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                // The modal receives the scope id under the "scopeId" extra.
                intent.putExtra( "scopeId", openModal.scopeId );
                openModal.appContext.context.startActivity( intent );

                // Append this impression to the stored impression history
                RecordInterstitialImpression recordImpression = showAd.recordImpression;
                InterstitialImpressionsStorage storage = recordImpression.impressionsStorage;
                List impressions = storage.readImpressions( null );
                ImpressionTimestamp timestamp = new ImpressionTimestamp( System.currentTimeMillis() );
                // plus returns a new list with the impression appended, leaving the list that was
                // read unchanged.
                List updated = CollectionsKt.plus( impressions, new InterstitialImpression( timestamp, recordImpression.tagId.value ) );
                // The whole history is serialized and rewritten under "interstitial_impressions"
                // on every show, not just the new entry.
                String serialized = InterstitialImpressionsStorage.serializeImpressions( updated );
                ((SharedPreferencesStorage) storage.keyValueStorage).putString( "interstitial_impressions", serialized );

                // The hash is marked last, so if startActivity or the storage write throws, the
                // creative stays showable.
                showAd.shownAds.shownCreationHashes.add( hash );
            }
        }
        else
        {
            throw new NoWhenBranchMatchedException();
        }
    }
}

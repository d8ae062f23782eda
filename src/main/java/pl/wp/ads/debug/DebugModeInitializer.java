/*
 * Runs SDK setup when the platform creates this content provider: it registers the SDK's activity
 * lifecycle callbacks on the application and launches a startup coroutine, passing it this
 * instance. Dependencies come lazily from the root scope of the SDK's Koin container. Only the
 * config is resolved during construction, to choose the dispatcher for the coroutine scope. The
 * data methods throw instead of serving content.
 */
package pl.wp.ads.debug;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import core.AdsActivityLifecycleCallbacks;
import core.AdsConfig;
import core.AdsConfigProvider;
import core.AdsKoin;
import core.DebugModeProvider;
import core.DebugModeStartup;
import core.LifecycleCallbacksProvider;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NotImplementedError;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.SupervisorKt;

import org.koin.mp.KoinPlatformTools;

public final class DebugModeInitializer extends ContentProvider {

    /**
     * Not resolved until its first getValue call; nothing in this class reads it.
     */
    public final Lazy debugMode;
    /**
     * Resolved in onCreate, when the callbacks are registered on the application.
     */
    public final Lazy lifecycleCallbacks;
    public final CoroutineScope scope;

    public DebugModeInitializer() {
        // Dependencies are resolved lazily from the root scope of the SDK's Koin instance
        debugMode = LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(), new DebugModeProvider(AdsKoin.getKoin().getScopeRegistry().getRootScope()));
        lifecycleCallbacks = LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(), new LifecycleCallbacksProvider(AdsKoin.getKoin().getScopeRegistry().getRootScope()));
        // Kept local because its getValue just below resolves it at once, during construction
        // rather than in onCreate.
        Lazy adsConfig = LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(), new AdsConfigProvider(AdsKoin.getKoin().getScopeRegistry().getRootScope()));
        // Supervisor scope running on the configured command dispatcher
        scope = CoroutineScopeKt.CoroutineScope(
            SupervisorKt.SupervisorJob(null).plus(((AdsConfig) adsConfig.getValue()).commandDispatcher)
        );
    }

    @Override
    public boolean onCreate() {
        // Any RuntimeException from resolving dependencies, registering or launching is printed
        // and swallowed, so onCreate still returns true.
        try {
            Context context = getContext();
            // getContext is null before the provider is attached; registration is then skipped but
            // the startup coroutine is still launched.
            if (context != null) {
                Context applContext = context.getApplicationContext();

                if (applContext != null) {
                    // A ClassCastException here is caught below and only printed.
                    Application app = (Application) applContext;
                    app.registerActivityLifecycleCallbacks((AdsActivityLifecycleCallbacks) lifecycleCallbacks.getValue());
                }
            }
            // launch returns at once; because of the SupervisorJob, a failure of this child does
            // not cancel the scope.
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DebugModeStartup(this, null));
        } catch (RuntimeException exception) {
            exception.printStackTrace();
        }
        return true;
    }

    @Override
    public Cursor query(Uri p0, String[] p1, String p2, String[] p3, String p4) {
        // Every data method throws, so the provider is useful only for what onCreate does.
        throw new NotImplementedError();
    }

    @Override
    public String getType(Uri p0) {
        throw new NotImplementedError();
    }

    @Override
    public Uri insert(Uri p0, ContentValues p1) {
        throw new NotImplementedError();
    }

    @Override
    public int delete(Uri p0, String p1, String[] p2) {
        throw new NotImplementedError();
    }

    @Override
    public int update(Uri p0, ContentValues p1, String p2, String[] p3) {
        throw new NotImplementedError();
    }
}

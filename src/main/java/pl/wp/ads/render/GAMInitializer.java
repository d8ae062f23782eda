/*
 * Starts GamInitTask when the platform creates this content provider. It fetches GamConfig from
 * the root scope of the SDK's Koin container and launches the task with it on that config's
 * dispatcher. It reports success to the platform whatever happens.
 */
package pl.wp.ads.render;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import core.AdsKoin;
import core.GamConfig;
import core.GamInitTask;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Reflection;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

public final class GAMInitializer extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Catching Throwable means errors from resolution or launch are only printed and never
        // stop startup.
        try {
            GamConfig config = (GamConfig) AdsKoin.getKoin().getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(GamConfig.class), null, null);

            // CoroutineScope adds a fresh Job with no parent, and nothing here cancels it, so the
            // task outlives onCreate.
            CoroutineScope scope = CoroutineScopeKt.CoroutineScope(config.coroutineScope.dispatcher);
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new GamInitTask(config, null));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return true;
    }

    /**
     * The data methods return null or zero rather than throwing.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

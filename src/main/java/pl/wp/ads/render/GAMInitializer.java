package pl.wp.ads.render;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import core.AdsKoin;
import core.GamConfig;
import core.GamInitTask;

import gk.o0_2;

import tk.i_2;
import tk.p0_2;
import tk.q0_2;

/**
 * Startup hook run at process start; every data method is a no-op returning 0 or null.
 */
public final class GAMInitializer extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Catches Throwable, not only RuntimeException, so even an Error or a missing GamConfig
        // binding is printed and app startup continues.
        try {
            GamConfig config = (GamConfig) AdsKoin.getKoin().k().e()
                .get(o0_2.b(GamConfig.class), null, null);

            // A new scope is built on each onCreate, and no reference to it is kept.
            p0_2 scope = q0_2.a(config.coroutineScope.dispatcher);
            i_2.d(scope, null, null, new GamInitTask(config, null), 3, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return true;
    }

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

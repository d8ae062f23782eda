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

import oj.m_2;
import oj.n_2;
import oj.q_2;

import tk.i_2;
import tk.p0_2;
import tk.q0_2;
import tk.x2_2;

/**
 * A ContentProvider only so that Android calls onCreate at process start, before
 * Application.onCreate; it serves no data.
 */
public final class DebugModeInitializer extends ContentProvider {

    public final m_2 debugMode;
    public final m_2 lifecycleCallbacks;
    public final p0_2 scope;

    public DebugModeInitializer() {
        // Dependencies are resolved lazily from the root scope of the SDK's Koin instance
        debugMode = n_2.b(sn.a_2.a.b(), new DebugModeProvider(AdsKoin.getKoin().k().e()));
        lifecycleCallbacks = n_2.b(sn.a_2.a.b(), new LifecycleCallbacksProvider(AdsKoin.getKoin().k().e()));
        m_2 adsConfig = n_2.b(sn.a_2.a.b(), new AdsConfigProvider(AdsKoin.getKoin().k().e()));
        // Supervisor scope running on the configured command dispatcher
        scope = q0_2.a(
            x2_2.b(null, 1, null).f1(((AdsConfig) adsConfig.getValue()).commandDispatcher)
        );
    }

    @Override
    public boolean onCreate() {
        // RuntimeExceptions are printed and swallowed so startup of the host app continues;
        // onCreate always reports success.
        try {
            Context context = getContext();
            if (context != null) {
                Context applContext = context.getApplicationContext();

                if (applContext != null) {
                    // Assumes the application context is an Application; a ClassCastException here
                    // is absorbed by the catch below.
                    Application app = (Application) applContext;
                    app.registerActivityLifecycleCallbacks((AdsActivityLifecycleCallbacks) lifecycleCallbacks.getValue());
                }
            }
            i_2.d(scope, null, null, new DebugModeStartup(this, null), 3, null);
        } catch (RuntimeException exception) {
            exception.printStackTrace();
        }
        return true;
    }

    @Override
    public Cursor query(Uri p0, String[] p1, String p2, String[] p3, String p4) {
        throw new q_2(null, 1, null);
    }

    @Override
    public String getType(Uri p0) {
        throw new q_2(null, 1, null);
    }

    @Override
    public Uri insert(Uri p0, ContentValues p1) {
        throw new q_2(null, 1, null);
    }

    @Override
    public int delete(Uri p0, String p1, String[] p2) {
        throw new q_2(null, 1, null);
    }

    @Override
    public int update(Uri p0, ContentValues p1, String p2, String[] p3) {
        throw new q_2(null, 1, null);
    }
}

/*
 * Singleton that answers whether the device currently has a usable network connection. The
 * application context comes from a ContextProvider resolved through Koin on first use and then
 * held by contextLazy; getKoin supplies the Koin instance that ContextResolver queries.
 * isNetworkAvailable checks the active network's capabilities on API 23 and up, and the active
 * NetworkInfo's connected state on older versions.
 */
package app.core;

import android.net.ConnectivityManager;
import android.content.Context;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import app.values.ContextProvider;
import kotlin.Lazy;
import kotlin.LazyKt;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.mp.KoinPlatformTools;

public final class NetworkUtil implements KoinComponent {
    public final static NetworkUtil instance;
    public final static Lazy contextLazy;

    static {
        NetworkUtil object = new NetworkUtil();
        instance = object;
        NetworkUtil networkUtil = object;
        contextLazy = LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(), new ContextResolver(networkUtil, null, null));
    }

    private final ContextProvider getContext() {
        return (ContextProvider) contextLazy.getValue();
    }

    public static final boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) instance.getContext().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A missing ConnectivityManager or capabilities object gives false; otherwise only
            // cellular, Wi-Fi or Ethernet transports count, so a network whose only transport is
            // VPN reports false.
            final NetworkCapabilities network = connMgr != null ? connMgr.getNetworkCapabilities(connMgr.getActiveNetwork()) : null;
            return network != null
                    && (network.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || network.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || network.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
        } else {
            NetworkInfo networkInfo = connMgr != null ? connMgr.getActiveNetworkInfo() : null;
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}

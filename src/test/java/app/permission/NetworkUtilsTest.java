package app.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);

    private void setActiveTransport(int transport) {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), capabilities);
    }

    @Test
    public void answersFromTheActiveNetworksTransport() {
        setActiveTransport(NetworkCapabilities.TRANSPORT_WIFI);
        assertTrue(NetworkUtils.isOnline(context));
        assertTrue(NetworkUtils.isWifi(context));

        setActiveTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        assertTrue(NetworkUtils.isNetworkAvailable(context));
        assertFalse(NetworkUtils.isWifi(context));

        // A transport such as Bluetooth tethering does not count.
        setActiveTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        assertFalse(NetworkUtils.isConnected(context));
    }

    @Test
    public void noActiveNetworkMeansOffline() {
        shadowOf(connectivityManager).setDefaultNetworkActive(false);
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkAvailable(context));
        assertFalse(NetworkUtils.isWifi(context));
    }

    @Test
    public void connectivityMonitorFollowsTheCallbacks() {
        setActiveTransport(NetworkCapabilities.TRANSPORT_WIFI);
        ConnectivityMonitor monitor = ConnectivityMonitor.getInstance(context);
        monitor.observeForever(value -> { });
        assertEquals(Boolean.TRUE, monitor.getValue());

        setActiveTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivityManager).getNetworkCallbacks()) {
            callback.onLost(connectivityManager.getActiveNetwork());
        }
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.FALSE, monitor.getValue());
    }
}

package app.permission;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Locale;

/**
 * Answers about the device: connectivity (from the ConnectivityManager's active network), battery
 * optimisation and background restrictions, Google Play services, and the intent that hands a
 * point to an external navigation app.
 */
public abstract class NetworkUtils {

    public enum BatteryOptimizationState {
        TRUE,
        FALSE,
        UNKNOWN
    }

    /**
     * True when the active network runs over cellular, Wi-Fi or Ethernet.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkCapabilities capabilities = getActiveCapabilities(context);
        return capabilities != null
                && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * True when the active network is Wi-Fi, for downloads that are allowed on Wi-Fi only.
     */
    public static boolean isWifi(Context context) {
        NetworkCapabilities capabilities = getActiveCapabilities(context);
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * True when the user restricted the app's background work (Android 9+). A null context (a
     * detached fragment) gives false.
     */
    public static boolean isBackgroundRestricted(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager != null && activityManager.isBackgroundRestricted();
    }

    /**
     * TRUE when the system may stop the app to save battery (it is not on the ignore list), FALSE
     * when it is exempt, UNKNOWN when that cannot be read.
     */
    public static BatteryOptimizationState getBatteryOptimizationState(Context context) {
        PowerManager powerManager = context == null ? null : (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return BatteryOptimizationState.UNKNOWN;
        }
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName())
                ? BatteryOptimizationState.FALSE
                : BatteryOptimizationState.TRUE;
    }

    /**
     * Walking directions to the point in whichever installed app handles navigation intents.
     */
    public static Intent createNavigationIntent(double latitude, double longitude) {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format(Locale.US, "google.navigation:q=%.7f,%.7f&mode=w", latitude, longitude)));
    }

    public static Intent navigationIntent(double latitude, double longitude) {
        return createNavigationIntent(latitude, longitude);
    }

    public static boolean isPlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * False when the activity is already finishing or destroyed, so it must not set up its views or
     * show dialogs.
     */
    public static boolean canStart(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Vibrates for the given time to draw attention to a change the user did not ask for (e.g. the
     * navigation state), if the device has a vibrator.
     */
    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    private static NetworkCapabilities getActiveCapabilities(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager != null ? connectivityManager.getActiveNetwork() : null;
        return network != null ? connectivityManager.getNetworkCapabilities(network) : null;
    }
}

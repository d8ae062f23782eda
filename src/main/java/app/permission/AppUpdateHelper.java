package app.permission;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import app.core.Logger;

import pl.meltadex.app.R;

/**
 * Play in-app updates. At start the Play Store is asked whether a newer version exists; if so, a
 * notification offers it, and tapping it (the activity's "intent:action_update") runs the
 * immediate update flow. Without the Play Store the library's request fails and nothing happens.
 */
public abstract class AppUpdateHelper {

    public static final String ACTION_UPDATE = "intent:action_update";

    // 100 is the Google Play services error dialog's request code.
    private static final int REQUEST_CODE_UPDATE = 101;

    private static final int NOTIFICATION_ID = 105;

    public static void checkForUpdate(Activity activity) {
        Context context = activity.getApplicationContext();
        Intent updateIntent = new Intent(ACTION_UPDATE).setClass(context, activity.getClass());
        AppUpdateManagerFactory.create(context).getAppUpdateInfo()
                .addOnSuccessListener(info -> {
                    if (isUpdateAvailable(info)) {
                        showUpdateNotification(context, updateIntent);
                    }
                })
                .addOnFailureListener(e -> Logger.debug("in-app update check failed: %s", e.getMessage()));
    }

    public static void startUpdate(Activity activity) {
        AppUpdateManager manager = AppUpdateManagerFactory.create(activity);
        manager.getAppUpdateInfo()
                .addOnSuccessListener(activity, info -> {
                    if (!isUpdateAvailable(info)) {
                        return;
                    }
                    try {
                        manager.startUpdateFlowForResult(info, activity,
                                AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), REQUEST_CODE_UPDATE);
                    } catch (IntentSender.SendIntentException e) {
                        Logger.logThrowableWithMessage(e, "cannot start in-app update");
                    }
                })
                .addOnFailureListener(activity, e -> Logger.debug("in-app update failed: %s", e.getMessage()));
    }

    /**
     * A cancelled or failed update leaves the app as it is; the offer comes again at the next
     * start.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode) {
        if (requestCode == REQUEST_CODE_UPDATE && resultCode != Activity.RESULT_OK) {
            Logger.debug("in-app update not completed, result %d", resultCode);
        }
    }

    private static boolean isUpdateAvailable(AppUpdateInfo info) {
        return info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE);
    }

    private static void showUpdateNotification(Context context, Intent updateIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "updates")
                .setContentTitle(context.getString(R.string.app_update_notification_title))
                .setContentText(context.getString(R.string.app_update_notification_content))
                .setContentIntent(pendingIntent)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }
}

/*
 * Registers the app's four notification channels on Android O and later and removes three older
 * channel ids. Navigation and tracking are high importance and visible on the lock screen, map
 * downloads use default importance, and updates low importance. Every channel except updates has
 * its sound cleared.
 */
package app.permission;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.Arrays;

import pl.meltadex.app.R;

public abstract class NotificationChannels {

    /**
     * Creates notification channels in Android Oreo.
     */
    public static void createNotificationChannels(Context context) {
        // Android Oreo needs notification channels to be created
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Channels don't exist before O, so earlier releases need nothing here.
            return;
        }

        NotificationChannel updatesChannel = new NotificationChannel(
                "updates",
                context.getString(R.string.notification_updates_channel),
                NotificationManager.IMPORTANCE_LOW
        );
        NotificationChannel navigationChannel = new NotificationChannel(
                "navigation_no_sound",
                context.getString(R.string.notification_navigation_channel),
                NotificationManager.IMPORTANCE_HIGH
        );
        navigationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // Clearing the sound keeps this high-importance channel's alerts silent.
        navigationChannel.setSound(null, null);
        NotificationChannel trackingChannel = new NotificationChannel(
                "tracking_no_sound",
                context.getString(R.string.notification_tracking_channel),
                NotificationManager.IMPORTANCE_HIGH
        );
        trackingChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        trackingChannel.setSound(null, null);
        NotificationChannel mapsDownloadChannel = new NotificationChannel(
                "maps_download_no_sound",
                context.getString(R.string.notification_maps_download_channel),
                NotificationManager.IMPORTANCE_DEFAULT
        );
        mapsDownloadChannel.setSound(null, null);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Deleting the ids without the suffix removes those channels if present. An app can't
            // change a channel's sound once the channel is created, so the silent settings live
            // under the suffixed ids.
            notificationManager.deleteNotificationChannel("navigation");
            notificationManager.deleteNotificationChannel("tracking");
            notificationManager.deleteNotificationChannel("maps_download");
            // Creating a channel id that already exists keeps the user's settings for it, so this
            // can run on every start.
            notificationManager.createNotificationChannels(Arrays.asList(
                    navigationChannel,
                    trackingChannel,
                    mapsDownloadChannel,
                    updatesChannel
            ));
        }
    }

}

/*
 * Runs the checks that must pass before a region's offline map download begins. Storage comes
 * first, then connectivity, then free space, then the Wi-Fi-only preference. The first failing
 * check shows a toast or dialog and ends the call, so service.startDownload runs only when all
 * four pass. showNotEnoughSpace picks a dialog or a toast from a tiles preference and records an
 * analytics error in both cases. The class keeps no state and reads settings from the activity's
 * default shared preferences.
 */
package app.offline;

import android.content.SharedPreferences;
import android.text.format.Formatter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import app.permission.IoUtils;
import app.permission.NetworkUtils;

import java.io.File;

import pl.meltadex.app.R;
import pl.meltadex.app.api.Region;
import pl.meltadex.app.offline.DownloadMapsService;

import app.analytics.AnalyticsEvent;
import app.analytics.EventProperties;
import app.tracking.Analytics;

public abstract class MapDownloadLauncher {
  
  public static
  void startDownload(
       AppCompatActivity activity, Region region, DownloadMapsService service
       ) {
    File storage =
    DownloadMapsService.getStorageDir(
      activity
    );
    // A null result and a path that is not a directory are treated the same, and nothing further
    // is checked.
    if (
      storage == null || !storage.isDirectory()
    ) {
      int msg =
      R.string.toast_external_storage_is_unavailable;
      Toast.makeText(
        activity, msg, Toast.LENGTH_LONG
      ).show();
    } else {
      if (
        !NetworkUtils.isConnected(activity)
      ) {
        String msg =
        activity.getString(
          R.string.toast_no_internet_connection
        );
        Toast.makeText(
          activity, msg, Toast.LENGTH_LONG
        ).show();
      } else {
        // Reached only with usable storage and a live connection.
        if (
          !service.hasEnoughSpace(region)
        ) {
          showNotEnoughSpace(
            activity, region
          );
        } else {
          SharedPreferences prefs =
          PreferenceManager.getDefaultSharedPreferences(
            activity
          );
          // The default is true, so the Wi-Fi-only rule applies until the user turns it off.
          boolean wifiOnly =
          prefs.getBoolean(
            "pref:map_tiles_download_wifi_only", true
          );
          // On mobile data with the default setting, the dialog is shown and the download is not
          // started; the user must retry after changing the setting or connecting to Wi-Fi.
          if (
            wifiOnly && !NetworkUtils.isWifi(activity)
          ) {
            String tag =
            "WifiOnlyDialogFragment";
            new WifiOnlyDialogFragment()
              .show(
                activity.getSupportFragmentManager(), tag
              );
            Analytics.getInstance(
              activity
              ).track(
              AnalyticsEvent.SHOW_WIFI_ONLY_DIALOG
            );
          } else {
            service.startDownload(
              region
            );
          }
        }
      }
    }
  }
  
  /**
   * Also callable on its own, outside startDownload; it reads the storage directory again itself.
   */
  public static
  void showNotEnoughSpace(
         AppCompatActivity activity, Region region
       ) {
    SharedPreferences prefs =
    PreferenceManager.getDefaultSharedPreferences(
      activity
    );
    String tag =
    "pref:map_tiles_xhdpi";
    // The default is true, so the dialog branch is taken unless the preference was switched off.
    boolean xhdpi =
    prefs.getBoolean(
      tag, true
    );
    if (xhdpi) {
      String msgTag =
      "NotEnoughFreeSpaceDialogFragment";
      new NotEnoughFreeSpaceDialogFragment()
        .show(
          activity.getSupportFragmentManager(), msgTag
        );
    } else {
      File out =
      DownloadMapsService.getStorageDir(
        activity
      );
      long free =
      IoUtils.availableBytes(out);
      long required =
      region.getSize(
        false
      );
      // The toast shows the shortfall, required minus free. For example, 500 MB required and 200
      // MB free is formatted as about 300 MB. The resource string must hold one format placeholder
      // for this value.
      String requiredSpace =
      String.format(
        activity.getString(R.string.toast_not_enough_space),
        Formatter.formatFileSize(activity, required - free)
      );
      Toast.makeText(
        activity, requiredSpace, Toast.LENGTH_LONG
      ).show();
    }
    // Recorded after either branch, with the preference stored as the text "true" or "false".
    EventProperties eventProps =
    EventProperties.of(
      "error_message", "not enough space",
      "is_map_tiles_xhdpi",
      String.valueOf(
        xhdpi
      )
    );
    Analytics.getInstance(
      activity
      ).track(
      AnalyticsEvent.OFFLINE_MAPS_ERROR,
      eventProps
    );
  }
  
}

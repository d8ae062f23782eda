/*
 * Decides whether a track can be shared right now and reacts accordingly. Without a network it
 * shows a toast, without a signed-in user a snackbar offering login, and without a slug a snackbar
 * offering sync; otherwise it opens the share chooser and logs the share. The snackbar actions
 * call back into startAccountLogin and startSync.
 */
package pl.meltadex.app.tracks;

import android.accounts.AccountManager;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import app.tracking.Analytics;

import app.analytics.AnalyticsEvent;

import app.ui2.SnackbarUtils;

import app.permission.NetworkUtils;

import pl.meltadex.app.R;
import pl.meltadex.app.sync.AccountAuthenticator;

public abstract class TrackShareHelper {

    public static void startAccountLogin(Activity activity, View view) {
        AccountManager accountManager = AccountManager.get(activity);
        // Passing the activity lets AccountManager start the account type's login screen from it;
        // the auth token type string is sent as given.
        accountManager.addAccount(
                activity.getString(R.string.account_type), "auth_token:read,write",
                null, null, activity, null, null
        );

        Analytics.getInstance(activity)
                 .logEvent(AnalyticsEvent.CLICK_TRACKS_SNACKBAR_LOGIN);
    }

    public static void startSync(Activity activity, View view) {
        TrackDataProviderHelper.requestSync(activity);
    }

    public static void shareTrack(Activity activity, Track track, View snackbarAnchor) {

        // Before any snackbar is built, the given view is replaced by the anchor that
        // SnackbarUtils finds from it.
        snackbarAnchor = SnackbarUtils.findSnackbarAnchor(snackbarAnchor);

        // The checks run in this order, so a missing slug is reported only when both the network
        // and a signed-in user are present.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(
                    activity, R.string.toast_no_internet_connection, Toast.LENGTH_LONG
            ).show();
        } else if (AccountAuthenticator.getCurrentUser(activity) == null) {
            // sharing requires a signed-in user
            Snackbar.make(
                    snackbarAnchor, R.string.snackbar_login_to_share_track_message, Snackbar.LENGTH_LONG
            ).setAction(
                    R.string.action_sign_in_short, v -> startAccountLogin(activity, v)
            ).show();
        } else if (TextUtils.isEmpty(track.getSlug())) {
            // user is logged in, but the track was not synchronized yet
            Snackbar.make(
                    snackbarAnchor, R.string.snackbar_sync_to_share_message, Snackbar.LENGTH_LONG
            ).setAction(
                    R.string.action_sync_now, v -> startSync(activity, v)
            ).show();
        } else {
            TrackDataProviderHelper.shareTrackViaIntent(activity, track);

            Analytics.getInstance(activity)
                     .logEvent(AnalyticsEvent.SHARE_TRACK);
        }

    }

}

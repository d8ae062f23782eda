/*
 * Checks sharing from My tracks end to end. A track saved before sign-in is claimed by the login
 * and given its public link by a track sync. The share menu item must then start a chooser around
 * a plain-text ACTION_SEND. Its text must start with the track name and contain the track's link
 * with a share-dialog query.
 */
package pl.meltadex.app.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.meltadex.app.R;
import pl.meltadex.app.api.User;
import pl.meltadex.app.sync.AccountAuthenticator;
import pl.meltadex.app.sync.AccountTestBase;

@RunWith(RobolectricTestRunner.class)
public class TrackShareTest extends AccountTestBase {

    @Test
    public void syncedTrackOfTheSignedInUserIsSharedWithItsLink() throws Exception {
        // Recorded before signing in: the login claims it for the user.
        long id = TracksActivityTest.saveTrack("Morning walk");
        User user = registerAtServer("sharer");
        addAccount(user);
        // The sync gives the track its public slug.
        new TrackSyncAdapter(app).onPerformSync(AccountAuthenticator.getCurrentAccount(app), Bundle.EMPTY,
                TrackDataProvider.AUTHORITY, null, new SyncResult());
        // Some app on the phone takes plain-text shares.
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new android.content.pm.ActivityInfo();
        sharer.activityInfo.packageName = "com.example.messenger";
        sharer.activityInfo.name = "ShareActivity";
        // A registered handler for plain-text sends lets the share intent resolve to at least one
        // activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);

        TracksActivity activity = Robolectric.buildActivity(TracksActivity.class).setup().get();
        TracksFragment fragment = (TracksFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tracks_fragment);
        // The list loads asynchronously; the context item is sent only once the single row is
        // present.
        waitFor(() -> fragment.adapter.getCount() == 1);
        fragment.onContextItemSelected(TracksActivityTest.item(R.id.action_share, id));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // (?s) lets the text between the name and the link span lines; the message argument prints
        // the actual text when the match fails.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT)
                .matches("(?s)Morning walk .*https://trailguide\\.example/track/\\S+\\?share_dialog_true"));
    }
}

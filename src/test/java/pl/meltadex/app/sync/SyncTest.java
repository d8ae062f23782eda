/*
 * Runs the route and track sync adapters by hand against the current account and reads back what
 * the two content providers hold. The first test saves a route and a dirty track, syncs them up
 * and round-trips the synced route through a Parcel. It then logs out, which must remove the
 * synced rows, logs in again and syncs them back down. The second test stores a token the server
 * refuses and expects the route sync to report ERROR and drop the token.
 */
package pl.meltadex.app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pl.meltadex.app.api.Route;
import pl.meltadex.app.api.User;
import pl.meltadex.app.routes.RouteDataProvider;
import pl.meltadex.app.routes.RouteEntity;
import pl.meltadex.app.routes.RouteOperations;
import pl.meltadex.app.routes.RouteSyncAdapter;
import pl.meltadex.app.tracks.Track;
import pl.meltadex.app.tracks.TrackDataProvider;
import pl.meltadex.app.tracks.TrackDataProviderHelper;
import pl.meltadex.app.tracks.TrackSyncAdapter;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AccountTestBase {

    /** What the system does when a sync of both authorities is due. */
    private void syncBoth() {
        Account account = AccountAuthenticator.getCurrentAccount(app);
        // Routes sync before tracks; each adapter gets its own authority string, a null provider
        // client and a fresh SyncResult.
        new RouteSyncAdapter(app).onPerformSync(account, Bundle.EMPTY, "pl.meltadex.app.RouteDataProvider", null, new SyncResult());
        new TrackSyncAdapter(app).onPerformSync(account, Bundle.EMPTY, "pl.meltadex.app.TrackDataProvider", null, new SyncResult());
    }

    private List<String> rows(Uri uri) {
        List<String> rows = new ArrayList<>();
        // Only rows the server has accepted and that carry no local change are counted: remote_id
        // must be set and dirty must be 0, so rows that exist only on the device never appear.
        try (Cursor c = app.getContentResolver().query(uri, null, "remote_id IS NOT NULL AND dirty = 0", null, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
        }
        return rows;
    }

    @Test
    public void savedRouteAndTrackSyncUpAndBackAfterLogoutAndLogin() throws Exception {
        User user = signIn("syncer");
        RouteOperations.saveRoute(app, new RouteEntity(Route.fromJson("{\"name\":\"Ridge walk\",\"query\":\"12n,5t,13n\",\"regions\":\"1\"}")));
        Track track = new Track();
        track.setName("Morning loop");
        track.setUserId(user.getId());
        // Marked dirty so the track sync has a local change to upload.
        track.setDirty(true);
        TrackDataProviderHelper.insertTrack(app, track);

        syncBoth();
        // A name in this list proves the upload set remote_id and cleared dirty on that row.
        assertEquals(List.of("Ridge walk"), rows(RouteDataProvider.CONTENT_URI));
        assertEquals(List.of("Morning loop"), rows(TrackDataProvider.CONTENT_URI));

        // The synced route through a parcel (a restored dialog) keeps its sync fields.
        RouteEntity synced;
        try (Cursor c = app.getContentResolver().query(RouteDataProvider.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            synced = RouteEntity.fromCursor(c);
        }
        Parcel parcel = Parcel.obtain();
        synced.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        RouteEntity restored = RouteEntity.CREATOR.createFromParcel(parcel);
        assertEquals(synced.toString(), restored.toString());
        // Both the printed form and the ContentValues must match, so no field that goes to the
        // database is lost through the parcel.
        assertEquals(synced.toContentValues(), restored.toContentValues());

        // Log out: the account goes, and its synced rows leave the device.
        AccountAuthenticator.logout(app);
        assertNull(AccountAuthenticator.getCurrentAccount(app));
        // An empty list means no synced rows are left; rows that never synced would not match this
        // query anyway.
        assertEquals(List.of(), rows(RouteDataProvider.CONTENT_URI));
        assertEquals(List.of(), rows(TrackDataProvider.CONTENT_URI));

        // A new login for the same user is handed to the account store directly, with a different
        // device id.
        addAccount(post("/login.json", "username", "syncer", "password", "secret1", "device_id", "d2"));
        syncBoth();
        assertEquals(List.of("Ridge walk"), rows(RouteDataProvider.CONTENT_URI));
        assertEquals(List.of("Morning loop"), rows(TrackDataProvider.CONTENT_URI));
    }

    @Test
    public void refusedTokenDuringSyncIsInvalidated() throws Exception {
        User user = signIn("expired");
        Account account = AccountAuthenticator.getCurrentAccount(app);
        // The refused token is stored under the same read,write token type that the syncer asks
        // for.
        AccountManager.get(app).setAuthToken(account, "auth_token:read,write", "no-longer-valid");

        assertEquals(SyncResponse.Status.ERROR, RouteSyncAdapter.getSyncer(app).doSync(account, false));
        assertNull(AccountManager.get(app).peekAuthToken(account, "auth_token:read,write"));
    }
}

package pl.meltadex.app.sync;

import android.content.Context;

import org.koin.java.KoinJavaComponent;

import app.account.AccountAuth;

import pl.meltadex.app.api.User;
import pl.meltadex.app.routes.RouteDataProvider;
import pl.meltadex.app.routes.RouteSyncAdapter;
import pl.meltadex.app.tracks.TrackDataProvider;
import pl.meltadex.app.tracks.TrackSyncAdapter;

/**
 * What follows a log in and a log out for the synced data: a new account syncs its routes and
 * tracks at once; on log out the account's synced rows leave this device (the server keeps them,
 * and the next log in brings them back).
 */
public final class SyncRepository {

    private static final SyncRepository INSTANCE = new SyncRepository();

    public static SyncRepository getInstance() {
        return INSTANCE;
    }

    private Context getContext() {
        return KoinJavaComponent.get(Context.class);
    }

    public void onLogin(User user) {
        RouteSyncAdapter.getSyncer(getContext()).requestImmediateSync();
        TrackSyncAdapter.getSyncer(getContext()).requestImmediateSync();
        AccountAuth.onLogin(user);
    }

    public void onLogout() {
        Context context = getContext();
        // Rows never synced (no owner) stay, like those made before logging in.
        context.getContentResolver().delete(RouteDataProvider.CONTENT_URI, "user_id IS NOT NULL", null);
        context.getContentResolver().delete(TrackDataProvider.CONTENT_URI, "user_id IS NOT NULL", null);
        AccountAuth.onLogout();
    }
}

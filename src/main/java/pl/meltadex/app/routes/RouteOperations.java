/*
 * Static helpers that read and change saved routes through the routes content provider. Each write
 * marks the row dirty, then refreshes the RouteRepository and requests an immediate sync, so both
 * the in-memory view and the server catch up. Whether a user is signed in decides whose routes are
 * listed and whether a delete is soft or hard. A write that does not affect the expected row
 * throws an SQLiteException.
 */
package pl.meltadex.app.routes;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.loader.content.CursorLoader;

import app.core.Logger;

import app.permission.FormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.meltadex.app.R;
import pl.meltadex.app.api.User;
import pl.meltadex.app.sync.AccountAuthenticator;

/**
 * Contains routes operations
 */
public abstract class RouteOperations {

    /**
     * Save route to the database
     *
     * @param context application context
     * @param route   route
     */
    public static void saveRoute(final Context context, final RouteEntity route) {
        // The creation time is stored in whole seconds, matching the column's strftime('%s')
        // default.
        route.setCreated(System.currentTimeMillis() / 1000);
        // Dirty marks the row as changed locally, to be picked up by the sync.
        route.setDirty(true);
        final User user = AccountAuthenticator.getCurrentUser(context);
        // Without a signed-in user the route keeps a null user_id, which lets assignRoutesToUser
        // claim it later.
        if (user != null) {
            route.setUserId(user.getId());
        }
        final Uri uri = context.getContentResolver().insert(RouteDataProvider.CONTENT_URI, route.toContentValues());
        if (uri == null) {
            throw new SQLiteException("cannot create route");
        }
        // The new row id is read from the URI the provider returns and written back into the
        // entity before the repository is refreshed.
        route.setId(ContentUris.parseId(uri));
        RouteRepository.getInstance(context).refresh(route);
        RouteSyncAdapter.getSyncer(context).requestImmediateSync();
    }

    /**
     * Delete route from the database
     *
     * @param context application context
     * @param entity  entity
     */
    public static void deleteRoute(final Context context, final RouteEntity entity) {
        final Uri uri = ContentUris.withAppendedId(RouteDataProvider.CONTENT_URI, entity.getId());
        final User user = AccountAuthenticator.getCurrentUser(context);
        // For a signed-in user the row is only flagged as deleted and dirty, so the sync can send
        // the deletion. Anonymous routes are removed outright. Either way, exactly one row must
        // change or the call throws.
        if (user != null) {
            final ContentValues values = new ContentValues();
            values.put("deleted", true);
            values.put("dirty", true);
            if (context.getContentResolver().update(uri, values, null, null) != 1) {
                throw new SQLiteException("cannot update route");
            }
        } else {
            if (context.getContentResolver().delete(uri, null, null) != 1) {
                throw new SQLiteException("cannot delete route");
            }
        }
        // The repository is refreshed with a new RouteEntity built from the deleted entity's route
        // data.
        RouteRepository.getInstance(context).refresh(new RouteEntity(entity.getRoute()));
        RouteSyncAdapter.getSyncer(context).requestImmediateSync();
    }

    /**
     * Creates loader for database cursor
     *
     * @param context application context
     * @return cursor loader
     */
    @NonNull
    public static CursorLoader createLoader(final Context context) {
        // A signed-in user with id 7 gives "deleted != ? AND user_id = ?" with arguments "1" and
        // "7". Without a user it gives "deleted != ? AND user_id IS NULL" with "1" only. The
        // ArrayList wraps the singleton list so the user id can be appended.
        String selection = String.format("%s != ?", "deleted");
        List<String> arg = new ArrayList<>(Collections.singletonList("1"));
        final User user = AccountAuthenticator.getCurrentUser(context);
        if (user != null) {
            selection = String.format("%s AND %s = ?", selection, "user_id");
            arg.add(String.valueOf(user.getId()));
        } else {
            selection = String.format("%s AND %s IS NULL", selection, "user_id");
        }
        // Rows are sorted by _id descending, so the newest inserted routes come first.
        return new CursorLoader(context,
                RouteDataProvider.CONTENT_URI, null, selection, arg.toArray(new String[]{}),
                String.format("%s DESC", "_id"));
    }

    /**
     * Find basic route entity
     *
     * @param context application context
     * @param query   route query parameters
     * @return route entity, or null
     */
    public static RouteEntity findRoute(final Context context, final RouteQuery query) {
        final String[] args = new String[]{
                String.valueOf(query.getRouteId())
        };
        final Cursor cursor = context.getContentResolver().query(RouteDataProvider.CONTENT_URI, null, "_id = ?", args, null);
        final RouteEntity route;
        // The cursor is closed on both paths. A missing row or a null cursor yields null.
        if (cursor != null && cursor.moveToFirst()) {
            route = RouteEntity.fromCursor(cursor);
            cursor.close();
        } else {
            route = null;
            if (cursor != null) {
                cursor.close();
            }
        }
        return route;
    }

    /**
     * Updates route to the database
     *
     * @param context application context
     * @param route   route
     */
    public static void updateRoute(final Context context, final RouteEntity route) {
        // An id of 0 means the route was never inserted, since saveRoute sets the id from the
        // insert result.
        if (route.getId() == 0) {
            throw new SQLiteException("route not saved");
        }
        route.setDirty(true);
        final Uri uri = ContentUris.withAppendedId(RouteDataProvider.CONTENT_URI, route.getId());
        final ContentValues values = route.toContentValues();
        // The update must change exactly one row. Zero, for example a row removed in the meantime,
        // throws.
        if (context.getContentResolver().update(uri, values, null, null) != 1) {
            throw new SQLiteException("cannot save route");
        }
        RouteRepository.getInstance(context).refresh(route);
        RouteSyncAdapter.getSyncer(context).requestImmediateSync();
    }

    /**
     * Share route with the use of android share sheet
     *
     * @param context application context
     * @param route   route to be shared
     */
    public static void shareRoute(final Context context, final RouteEntity route) {
        final Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The shared text carries the route's formatted name, its time and distance, and its
        // query.
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_route_text,
                FormatUtils.buildRouteName(context, route, 3),
                FormatUtils.formatTimeAndDistance(context, route.getTime(), route.getDistance()),
                route.getQuery()));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_route_subject, FormatUtils.buildRouteName(context, route, 5), FormatUtils.formatTimeAndDistance(context, route.getTime(), route.getDistance())));
        sendIntent.setType("text/plain");
        // The chooser starts only if some app can handle plain-text sends. Otherwise the call does
        // nothing.
        if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.share_route)));
        }
    }

    /**
     * Assign not assigned routes for the given user
     *
     * @param context application context
     * @param userId  user id
     */
    public static void assignRoutesToUser(final Context context, final long userId) {
        final ContentValues values = new ContentValues();
        values.put("user_id", userId);
        // Every row with a null user_id is given this user's id. The count of changed rows is
        // logged before sync is requested.
        final String selection = String.format("%s IS NULL", "user_id");
        final int result = context.getContentResolver().update(RouteDataProvider.CONTENT_URI, values, selection, null);
        Logger.info("number of routes assigned to a signed user=%d", result);
        RouteSyncAdapter.getSyncer(context).requestImmediateSync();
    }
}

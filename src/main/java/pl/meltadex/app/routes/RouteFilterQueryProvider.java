/*
 * Builds the cursor behind a filterable routes list. runQuery asks RouteDataProvider for the
 * current user's non-deleted routes, ordered by sortOrder, and narrows them to one completion
 * state when exactly one status is chosen. Region and text filters run in Java, not SQL. When
 * either of those filters is active, matching provider rows are copied into an in-memory
 * MatrixCursor and the provider cursor is closed. The setters replace the filter values in place;
 * each change takes effect on the next runQuery call, which reads the fields without null checks.
 */
package pl.meltadex.app.routes;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.widget.FilterQueryProvider;

import app.permission.IoUtils;
import app.permission.TextEquality;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.meltadex.app.api.User;
import pl.meltadex.app.sync.AccountAuthenticator;
import pl.meltadex.app.widget.SortDialogFragment;

public class RouteFilterQueryProvider implements FilterQueryProvider {

    /**
     * Only a single selected status narrows the query, so an empty list and a two-status list both
     * return completed and uncompleted routes.
     */
    public List<RoutesFilterDialogFragment.Status> statuses;
    /**
     * An empty list turns region filtering off; otherwise a row is kept if its regions share at
     * least one id with this list.
     */
    public List<Integer> regionIds;
    /**
     * Its toString() is passed as the provider's sort-order argument.
     */
    public SortDialogFragment.SortOrder sortOrder;

    public Context context;

    public RouteFilterQueryProvider(
            Context context, List<RoutesFilterDialogFragment.Status> statuses,
            List<Integer> regionIds, SortDialogFragment.SortOrder sortOrder) {

        this.context = context;
        this.statuses = statuses;
        this.regionIds = regionIds;
        this.sortOrder = sortOrder;
    }

    public void setRegionIds(List<Integer> regionIds) {
        this.regionIds = regionIds;
    }

    public void setSortOrder(SortDialogFragment.SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setStatuses(List<RoutesFilterDialogFragment.Status> statuses) {
        this.statuses = statuses;
    }

    @Override
    public Cursor runQuery(CharSequence query) {
        // The base clause excludes soft-deleted rows. Later clauses are appended with AND, and
        // each ? gets its argument appended to selectionArgs in the same order.
        String selection = String.format("%s != ?",
                "deleted");
        // Wrapped in an ArrayList because later clauses add arguments; the singleton list on its
        // own would reject add.
        List<String> selectionArgs = new ArrayList<>(Collections.singletonList("1"));

        User currentUser = AccountAuthenticator.getCurrentUser(context);

        // When signed out, only rows with a NULL user_id are selected, so a signed-in user's
        // routes and ownerless routes are never listed together.
        if (currentUser != null) {
            selection = String.format("%s AND %s = ?", selection, "user_id");
            selectionArgs.add(String.valueOf(currentUser.getId()));
        } else {
            selection = String.format("%s AND %s IS NULL",
                    selection, "user_id");
        }

        // One status maps to completed = 1 if it is COMPLETED and 0 otherwise; e.g. signed in with
        // [COMPLETED] gives args ["1", userId, "1"].
        if (statuses.size() == 1) {
            selection = String.format("%s AND %s = ?", selection, "completed");
            selectionArgs.add(
                    statuses.indexOf(RoutesFilterDialogFragment.Status.COMPLETED) != -1 ? "1" : "0");
        }

        Cursor cursor = context.getContentResolver().query(
                RouteDataProvider.CONTENT_URI, null,
                selection, selectionArgs.toArray(new String[0]),
                sortOrder.toString());

        // With no text and no regions, the provider cursor is returned as is and stays open for
        // the caller to close; a null cursor is also passed straight through.
        if (cursor == null || (TextUtils.isEmpty(query) && regionIds.size() == 0)) {
            return cursor;
        }

        MatrixCursor matrixCursor;

        try {
            // The order of these column names must match the order of values in addRow below,
            // since MatrixCursor rows are positional.
            matrixCursor = new MatrixCursor(
                    new String[]{
                            "_id",
                            "name",
                            "description",
                            "regions",
                            "completed",
                            "completed_at",
                            "distance",
                            "time",
                            "json",
                            "user_id",
                            "created",
                            "updated",
                            "remote_id",
                            "dirty",
                            "deleted"
                    }
            );

            while (cursor.moveToNext()) {

                String name = cursor.getString(
                        cursor.getColumnIndexOrThrow("name"));

                String description = cursor.getString(
                        cursor.getColumnIndexOrThrow("description"));

                String regions = cursor.getString(
                        cursor.getColumnIndexOrThrow("regions"));

                // A row is skipped when its parsed region indices share no id with regionIds; e.g.
                // regions [3, 7] is kept for regionIds [7] and dropped for [5].
                if (regionIds.size() > 0
                        && Collections.disjoint(RouteEntity.getRegionsIndices(regions), regionIds)) {
                    continue;
                }

                if (!TextUtils.isEmpty(query)) {
                    // Text matching runs over name and description joined by a space. When both
                    // are empty the trimmed text is empty, and the row is skipped before
                    // TextEquality is called.
                    String text = String.format("%s %s", name, description).trim();
                    if (TextUtils.isEmpty(text) || !TextEquality.matches(text, query.toString())) {
                        continue;
                    }
                }

                // completed_at, user_id, updated and remote_id stay null instead of becoming 0:
                // "not completed" remains distinguishable, and a saved edit keeps the route
                // unowned and unsynced.
                matrixCursor.addRow(new Object[]{
                        cursor.getLong(
                                cursor.getColumnIndexOrThrow("_id")),
                        name,
                        description,
                        regions,
                        cursor.getInt(
                                cursor.getColumnIndexOrThrow("completed")),
                        cursor.isNull(
                                cursor.getColumnIndexOrThrow("completed_at"))
                                ? null
                                : cursor.getLong(
                                cursor.getColumnIndexOrThrow("completed_at")),
                        cursor.getFloat(
                                cursor.getColumnIndexOrThrow("distance")),
                        cursor.getInt(
                                cursor.getColumnIndexOrThrow("time")),
                        cursor.getString(
                                cursor.getColumnIndexOrThrow("json")),
                        cursor.isNull(cursor.getColumnIndexOrThrow("user_id")) ? null : cursor.getLong(
                                cursor.getColumnIndexOrThrow("user_id")),
                        cursor.getLong(
                                cursor.getColumnIndexOrThrow("created")),
                        cursor.isNull(cursor.getColumnIndexOrThrow("updated")) ? null : cursor.getLong(
                                cursor.getColumnIndexOrThrow("updated")),
                        cursor.isNull(cursor.getColumnIndexOrThrow("remote_id")) ? null : cursor.getLong(
                                cursor.getColumnIndexOrThrow("remote_id")),
                        cursor.getInt(
                                cursor.getColumnIndexOrThrow("dirty")),
                        cursor.getInt(
                                cursor.getColumnIndexOrThrow("deleted")),
                });
            }
        } finally {
            // The provider cursor is closed even if a column lookup throws. Only the MatrixCursor
            // copy is returned, so the caller owns just that one.
            IoUtils.closeCursor(cursor);
        }

        return matrixCursor;
    }
}

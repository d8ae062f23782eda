/*
 * Turns each row of a routes cursor into a list item. newView inflates a view binding and keeps it
 * as the view's tag, and bindView rebuilds a RouteEntity from the current row to fill that
 * binding. Optional fields such as the completion date, the regions and the description are hidden
 * when they have no value.
 */
package pl.meltadex.app.routes;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import app.binding.ItemRouteBinding;

import app.core.DateFormattingKt;

import app.permission.FormatUtils;

import pl.meltadex.app.R;

/**
 * Cursor adapter for the list of saved routes
 */
public class RouteCursorAdapter extends CursorAdapter {

    /**
     * Constructor
     *
     * @param context application context
     * @param cursor  cursor
     */
    public RouteCursorAdapter(final Context context, final Cursor cursor) {
        // Flag 0 sets neither auto-requery nor the adapter's own content observer. New data
        // reaches the list only when a new cursor is swapped in.
        super(context, cursor, 0);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final ItemRouteBinding binding = ItemRouteBinding.inflate(LayoutInflater.from(context), null, false);
        // Storing the binding as the tag lets bindView reuse it for recycled rows without looking
        // up views again.
        binding.getRoot().setTag(binding);
        return binding.getRoot();
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        final ItemRouteBinding binding = (ItemRouteBinding) view.getTag();
        final RouteEntity route = RouteEntity.fromCursor(cursor);
        binding.time.setText(FormatUtils.formatTime(context, route.getTime()));
        binding.distance.setText(FormatUtils.formatDistance(context, route.getDistance()));
        binding.completionIcon.setVisibility(route.isCompleted() ? View.VISIBLE : View.GONE);
        // Timestamps are stored in seconds (saveRoute divides currentTimeMillis by 1000), so they
        // are multiplied by 1000 before formatting.
        binding.completedAt.setText(route.getCompletedAt() != null ? DateFormattingKt.formatDate(route.getCompletedAt() * 1000) : null);
        binding.completedAt.setVisibility(route.getCompletedAt() != null ? View.VISIBLE : View.GONE);
        binding.createdAt.setText(DateFormattingKt.formatDate(route.getCreated() * 1000));
        // An empty or null name falls back to a localized placeholder.
        binding.name.setText(TextUtils.isEmpty(route.getName()) ? context.getString(R.string.route_empty_name) : route.getName());
        binding.regions.setText(FormatUtils.joinRegions(context, RouteUtils.getRegionNames(context, route)));
        // Visibility is decided from the text just set, so an empty joined region list hides the
        // row.
        binding.regions.setVisibility(TextUtils.isEmpty(binding.regions.getText()) ? View.GONE : View.VISIBLE);
        binding.description.setText(route.getDescription());
        binding.description.setVisibility(TextUtils.isEmpty(binding.description.getText()) ? View.GONE : View.VISIBLE);
    }
}

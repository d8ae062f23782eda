/*
 * Binds rows of a tracks cursor to list items. Each row is converted with Track.fromCursor, and
 * its name, distance, elapsed time and creation date are formatted into the item binding.
 */
package pl.meltadex.app.tracks;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import app.binding.ItemTrackBinding;

import app.core.DateFormattingKt;

import app.permission.FormatUtils;

import pl.meltadex.app.R;

public class TrackListAdapter extends CursorAdapter {

    public TrackListAdapter(Context context) {
        // Starts with no cursor and flags 0, so rows appear only after a cursor is swapped in, for
        // example from a TrackLoaders loader.
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup group) {
        final ItemTrackBinding binding = ItemTrackBinding.inflate(LayoutInflater.from(context), null, false);
        // The binding is kept in the view's tag so bindView can reuse recycled views without
        // looking up the child views again.
        binding.getRoot().setTag(binding);
        return binding.getRoot();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ItemTrackBinding binding = (ItemTrackBinding) view.getTag();
        final Track track = Track.fromCursor(cursor);

        // An empty or null name shows the placeholder string instead.
        binding.name.setText(TextUtils.isEmpty(track.getName()) ? context.getResources().getString(R.string.track_empty_name) : track.getName());
        binding.distance.setText(FormatUtils.formatPreciseDistance(context, track.getDistance()));
        binding.time.setText(FormatUtils.formatElapsedTime(context, track.getTime()));
        // created is stored in seconds, but formatDate receives milliseconds, so 1,000 becomes
        // 1,000,000.
        binding.createdDate.setText(DateFormattingKt.formatDate(track.getCreated() * 1000L));
    }
}

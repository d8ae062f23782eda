package helpers;

import android.content.ContentValues;
import android.content.Context;

import pl.meltadex.app.map.MapDataProvider;

/**
 * Stores a chosen search result in the search history of MapDataProvider. The extra (the
 * serialized node) is unique there, so choosing the same node again only renews its date.
 */
public class SearchHistoryRecorder {

    private final Context context;

    public SearchHistoryRecorder(Context context) {
        this.context = context.getApplicationContext();
    }

    public void record(String name, String region, String query, String extra) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // The history shows the region as the second line; a bare map point has none.
        values.put("description", region != null ? region : "");
        values.put("query", query);
        values.put("date", System.currentTimeMillis());
        values.put("extra", extra);
        context.getContentResolver().insert(MapDataProvider.SUGGESTIONS_URI, values);
    }
}

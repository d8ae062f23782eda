/*
 * Adapts TrackRecorderService to a Predicate of strings: a string passes exactly when the
 * recorder's hasPermission returns true for it.
 */
package pl.meltadex.app.tracks;

import java.util.function.Predicate;

public final class TrackRecorderFilter implements Predicate<String> {

    public final TrackRecorderService recorder;

    public TrackRecorderFilter(TrackRecorderService recorder) {
        this.recorder = recorder;
    }

    @Override
    public boolean test(String s) {
        return this.recorder.hasPermission(s);
    }
}

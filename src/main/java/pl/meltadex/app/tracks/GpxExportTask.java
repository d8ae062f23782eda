/*
 * Serializes a Track as GPX XML onto a stream the caller opens, for GpxExporter, which takes the
 * file name from getFileName and then calls writeTo. writeTo writes a metadata block with the name
 * and creation time, then one trk whose trkseg elements open on the first located point and close
 * at the next point without a location or at the end. The same name, or a string resource when the
 * track's name is empty, goes into both metadata and trk.
 */
package pl.meltadex.app.tracks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import app.permission.GpxExporter;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlSerializer;

import pl.meltadex.app.R;

/**
 * Writes a recorded track as a GPX 1.1 document: one track, and one track segment for each run
 * of located points between actions (start, pause, resume, stop).
 */
public class GpxExportTask implements GpxExporter.ExportWriter {

    public final Track track;

    public GpxExportTask(Track track) {
        this.track = track;
    }

    public static String createFileName(Track track) {
        // Built from the track id alone: id 42 gives "mt-track-42.gpx". Locale.US keeps the digits
        // ASCII on any device locale.
        return String.format(Locale.US, "mt-track-%d.gpx", track.getId());
    }

    @Override
    public String getFileName() {
        return createFileName(track);
    }

    @Override
    public void writeTo(Context context, OutputStream stream) throws IOException {
        // Point times are wall-clock milliseconds, written in UTC.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // Without this the formatter would use the device zone but still append the literal 'Z'.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String name = TextUtils.isEmpty(track.getName()) ? context.getString(R.string.track_empty_name) : track.getName();

        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(stream, "UTF-8");
        serializer.startDocument("UTF-8", null);
        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        // The empty prefix makes the GPX namespace the default, so child tags started with a null
        // namespace come out unprefixed and inside it.
        serializer.setPrefix("", "http://www.topografix.com/GPX/1/1");
        serializer.startTag("http://www.topografix.com/GPX/1/1", "gpx");
        serializer.attribute(null, "creator", context.getString(R.string.app_name));
        serializer.attribute(null, "version", "1.1");
        serializer.startTag(null, "metadata");
        serializer.startTag(null, "name");
        serializer.text(name);
        serializer.endTag(null, "name");
        serializer.startTag(null, "time");
        // Creation time is in seconds and becomes Date's milliseconds here. The 1000L keeps the
        // product in long arithmetic, so a value like 1700000000 cannot overflow int.
        serializer.text(dateFormat.format(new Date(track.getCreated() * 1000L)));
        serializer.endTag(null, "time");
        serializer.endTag(null, "metadata");
        serializer.startTag(null, "trk");
        serializer.startTag(null, "name");
        serializer.text(name);
        serializer.endTag(null, "name");

        // With points A, B, pause, C this yields two segments, [A, B] and [C]. Leading or repeated
        // action points produce no empty trkseg, because a segment opens only when a located point
        // arrives.
        boolean segmentOpen = false;
        for (TrackPoint point : track.getTrackPoints()) {
            if (!point.hasLocation()) {
                // An action or log point ends the current segment, so a pause leaves a gap.
                if (segmentOpen) {
                    serializer.endTag(null, "trkseg");
                    segmentOpen = false;
                }
                continue;
            }
            if (!segmentOpen) {
                serializer.startTag(null, "trkseg");
                segmentOpen = true;
            }
            serializer.startTag(null, "trkpt");
            // Double.toString always uses a dot decimal separator, whatever the locale.
            serializer.attribute(null, "lat", Double.toString(point.getLatitude()));
            serializer.attribute(null, "lon", Double.toString(point.getLongitude()));
            if (point.hasElevation()) {
                serializer.startTag(null, "ele");
                // Elevation is written as a whole number, so 123.6 becomes 124.
                serializer.text(String.valueOf(Math.round(point.getElevation())));
                serializer.endTag(null, "ele");
            }
            serializer.startTag(null, "time");
            // Point timestamps are already in milliseconds, unlike the creation time above.
            serializer.text(dateFormat.format(new Date(point.getTimestamp())));
            serializer.endTag(null, "time");
            serializer.endTag(null, "trkpt");
        }
        // Closes the last segment when the track ends on a located point.
        if (segmentOpen) {
            serializer.endTag(null, "trkseg");
        }

        serializer.endTag(null, "trk");
        serializer.endTag("http://www.topografix.com/GPX/1/1", "gpx");
        serializer.endDocument();
        // Flushed, not closed: the caller owns the stream.
        serializer.flush();
    }
}

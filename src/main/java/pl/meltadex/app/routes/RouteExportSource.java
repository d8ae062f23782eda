/*
 * Writes a stored route as a GPX 1.1 document into a stream. writeTo decodes the route's
 * coordinates and elevations, computes their bounding box and writes metadata: creator link,
 * export time and bounds. It then writes a single track and segment with one trkpt per point,
 * stamping each with a time built from the route segments' time and distance, counted from the
 * moment of export. fileName names the output after the route id, and getFileName delegates to it
 * for the GpxExporter.ExportWriter contract.
 */
package pl.meltadex.app.routes;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.permission.FormatUtils;
import app.permission.GpxExporter;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlSerializer;

import pl.meltadex.app.R;
import pl.meltadex.app.api.Segment;
import pl.meltadex.app.map.GeoUtils;

public class RouteExportSource implements GpxExporter.ExportWriter {

    public final RouteEntity route;

    public RouteExportSource(RouteEntity route) {
        this.route = route;
    }

    public static String fileName(RouteEntity route) {
        // Locale.US keeps the digits ASCII whatever the device locale; id 42 gives
        // mt-route-42.gpx.
        return String.format(Locale.US, "mt-route-%d.gpx", route.getId());
    }

    @Override
    public void writeTo(Context context, OutputStream stream) throws IOException {
        // Captured once, so the metadata time and the first point's time are identical.
        Date now = new Date();

        // Decode geometry and elevation data.
        List<LatLng> coordinates = GeoUtils.decodeLatLngs(route.getEncodedCoordinates());
        // Without stored elevations, one zero per coordinate keeps the indices aligned with
        // coordinates; the ele tags are left out later.
        List<Float> elevations = route.getEncodedElevations() != null
                ? GeoUtils.decodeFloats(route.getEncodedElevations())
                : Collections.nCopies(coordinates.size(), 0.0f);

        // Get bounding box, if not empty.
        LatLngBounds bounds = null;
        // LatLngBounds.Builder.build fails when no point was included, so an empty route gets no
        // bounds.
        if (!coordinates.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng point : coordinates) {
                builder.include(point);
            }
            bounds = builder.build();
        }

        // Create UTC date formatter.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // The literal 'Z' suffix is only correct because the formatter is set to UTC.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Create GPX serializer.
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(stream, "UTF-8");
        serializer.startDocument("UTF-8", null);
        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        // An empty prefix makes GPX the default namespace, so the unprefixed child tags written
        // with a null namespace fall under it in the output text.
        serializer.setPrefix("", "http://www.topografix.com/GPX/1/1");
        serializer.startTag("http://www.topografix.com/GPX/1/1", "gpx");
        serializer.attribute(null, "creator", context.getString(R.string.tracks_search_site_address));
        serializer.attribute(null, "version", "1.1");
        // The xsi prefix is written as a literal attribute name rather than declared through
        // setPrefix.
        serializer.attribute(null, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        serializer.attribute(null, "xsi:schemaLocation", "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd");
        serializer.startTag(null, "metadata");
        serializer.startTag(null, "link");
        serializer.attribute(null, "href", context.getString(R.string.tracks_search_site_address));
        serializer.startTag(null, "text");
        serializer.text(context.getString(R.string.tracks_search_site_name));
        serializer.endTag(null, "text");
        serializer.endTag(null, "link");
        serializer.startTag(null, "time");
        serializer.text(dateFormat.format(new Date(now.getTime())));
        serializer.endTag(null, "time");
        if (bounds != null) {
            serializer.startTag(null, "bounds");
            serializer.attribute(null, "maxlat", Double.valueOf(bounds.northeast.latitude).toString());
            serializer.attribute(null, "maxlon", Double.valueOf(bounds.northeast.longitude).toString());
            serializer.attribute(null, "minlat", Double.valueOf(bounds.southwest.latitude).toString());
            serializer.attribute(null, "minlon", Double.valueOf(bounds.southwest.longitude).toString());
            serializer.endTag(null, "bounds");
        }
        serializer.endTag(null, "metadata");
        serializer.startTag(null, "trk");
        serializer.startTag(null, "name");
        serializer.text(FormatUtils.routeName(context, route));
        serializer.endTag(null, "name");
        // The link is added only when the route has a query, because the href is built from that
        // query.
        if (!TextUtils.isEmpty(route.getQuery())) {
            serializer.startTag(null, "link");
            serializer.attribute(null, "href", context.getString(R.string.uri_route_search, route.getQuery()));
            serializer.startTag(null, "text");
            serializer.text(FormatUtils.routeName(context, route));
            serializer.endTag(null, "text");
            serializer.endTag(null, "link");
        }
        serializer.startTag(null, "trkseg");

        // Generate segments.
        long time = now.getTime();
        int offset = 0;
        int segmentsCount = route.getSegments().size();
        // The last entry of getSegments is never visited, and the second to last is the final one
        // written. Each written segment except that one skips its own last point, which belongs to
        // the next segment.
        for (int i = 0; i < segmentsCount - 1; i ++) {
            Segment segment = route.getSegments().get(i);

            // Decide if the last segment point is shared with next segment.
            int pointsCount = segment.getLength() - (i == segmentsCount - 2 ? 0 : 1);

            // Reset for each segment, so the interpolation fraction is measured from the segment's
            // first point.
            double distance = 0;
            for (int j = 0; j < pointsCount; j ++) {
                LatLng point = coordinates.get(offset + j);
                double elevation = elevations.get(offset + j);
                double pointTime = time;

                // Interpolate the point's time from the distance covered along the segment.
                if (j > 0) {
                    distance += GeoUtils.distance3d(coordinates.get(offset + j - 1), point,
                            elevations.get(offset + j - 1), elevation);
                    // getTime is treated as minutes. The fraction is capped at 1 so a point never
                    // lands after the segment's end, even when the measured 3D distance is longer
                    // than getDistance. Example: with 10 minutes, a distance of 2000 and 500
                    // covered, the point is 150000 ms after the segment start.
                    pointTime += segment.getTime() * 60000 * Math.min(distance / segment.getDistance(), 1.0);
                }

                serializer.startTag(null, "trkpt");
                serializer.attribute(null, "lat", Double.valueOf(point.latitude).toString());
                serializer.attribute(null, "lon", Double.valueOf(point.longitude).toString());
                // Checks the encoded data rather than the list, so the zero-filled elevations are
                // never written; values are rounded to whole units.
                if (route.getEncodedElevations() != null) {
                    serializer.startTag(null, "ele");
                    serializer.text(String.valueOf(Math.round(elevation)));
                    serializer.endTag(null, "ele");
                }
                serializer.startTag(null, "time");
                serializer.text(dateFormat.format(new Date(Math.round(pointTime))));
                serializer.endTag(null, "time");

                serializer.endTag(null, "trkpt");
            }

            // Advance timeline to next segment boundary.
            time += segment.getTime() * 60000L;

            // Advances by the full length even though the skipped shared point was not written.
            offset += segment.getLength();
        }

        serializer.endTag(null, "trkseg");
        serializer.endTag(null, "trk");

        serializer.endTag("http://www.topografix.com/GPX/1/1", "gpx");
        serializer.endDocument();
        // Flushes buffered output but does not close the stream, which stays with the caller.
        serializer.flush();
    }

    @Override
    public String getFileName() {
        return RouteExportSource.fileName(route);
    }

}

/*
 * Turns coordinates, distances, durations, elevations, clock times, route endpoints and trail
 * types into display text, mostly by passing numbers into format strings from app resources. The
 * methods are static and hold no state. Some reuse others: formatShortDistance and
 * formatTimeAndDistance call formatDistance and formatTime, and routeName calls buildRouteName
 * with the capitalize flag. Several formats pass Locale.US so the decimal separator stays a dot
 * whatever the device locale. groupTrailTypes builds an ordered map of trail categories and fills
 * each group's localized text by resolving resource names at run time.
 */
package app.permission;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pl.meltadex.app.R;
import pl.meltadex.app.api.Segment;
import pl.meltadex.app.api.TrailType;
import pl.meltadex.app.routes.RouteEntity;

/**
 * Formatting utils.
 */
public abstract class FormatUtils {

    /**
     * Seven decimal places are kept, so 50.0614, 19.9366 gives "50.0614000, 19.9366000".
     */
    public static String formatLatLng(double latitude, double longitude) {
        return formatLatLngSeparated(latitude, longitude, ", ");
    }

    public static String formatLatLngSeparated(double latitude, double longitude, String separator) {
        // Locale.US keeps the decimal mark a dot, so a comma separator can't be confused with a
        // comma decimal mark.
        return String.format(Locale.US, "%.7f%s%.7f", latitude, separator, longitude);
    }

    /**
     * Formats distance.
     */
    public static String formatDistance(Context context, double distanceKm) {
        // The resource format gets distanceKm as its only argument, with Locale.US fixing the
        // decimal separator.
        return String.format(Locale.US, context.getString(R.string.formatted_distance), distanceKm);
    }

    /**
     * Formats duration.
     */
    public static String formatDownloadDuration(Context context, long elapsedMs) {
        // Integer division drops leftover milliseconds, so 999 ms reports 0 seconds.
        long elapsedSeconds = elapsedMs / 1000;
        int elapsedMinutes = 0;
        int elapsedHours = 0;
        // Only the largest unit is kept, rounded to nearest. For example, 5400 s gives round(1.5)
        // = 2 hours, and 150 s gives round(2.5) = 3 minutes.
        if (elapsedSeconds >= 3600) {
            elapsedHours = Math.round(elapsedSeconds / 3600f);
        } else if (elapsedSeconds >= 60) {
            elapsedMinutes = Math.round(elapsedSeconds / 60f);
        }
        if (elapsedHours > 0) {
            // The count serves both as the plural selector and as the format argument.
            return context.getResources().getQuantityString(
                    R.plurals.formatted_elapsed_download_time_hours,
                    elapsedHours,
                    elapsedHours
            );
        } else if (elapsedMinutes > 0) {
            return context.getResources().getQuantityString(
                    R.plurals.formatted_elapsed_download_time_minutes,
                    elapsedMinutes,
                    elapsedMinutes
            );
        } else {
            // Reached only below 60 seconds, negative input included, so the int cast can't
            // overflow.
            return context.getResources().getQuantityString(
                    R.plurals.formatted_elapsed_download_time_seconds,
                    (int) elapsedSeconds,
                    (int) elapsedSeconds
            );
        }
    }

    /**
     * Formats duration.
     */
    public static String formatElapsedTime(Context context, long elapsedMs) {
        // Splits into hours, minutes and remaining seconds: 3725000 ms gives 1 h, 2 min, 5 s.
        // Hours are not capped, so a span over a day shows as more than 23 hours.
        long elapsedSeconds = elapsedMs / 1000;
        int elapsedHours = 0;
        int elapsedMinutes = 0;
        if (elapsedSeconds >= 3600) {
            elapsedHours = (int) (elapsedSeconds / 3600);
            elapsedSeconds -= elapsedHours * 3600L;
        }
        if (elapsedSeconds >= 60) {
            elapsedMinutes = (int) (elapsedSeconds / 60);
            elapsedSeconds -= elapsedMinutes * 60L;
        }
        // Seconds are passed as a long and minutes and hours as ints, so the resource's
        // placeholders must take integer types. No locale is given, so the default locale applies.
        return String.format(context.getString(R.string.formatted_elapsed_time), elapsedHours, elapsedMinutes, elapsedSeconds);
    }

    /**
     * Formats elevation change.
     */
    public static String formatElevationChange(Context context, double value) {
        // value is handed to the resource as its format argument through getString.
        return context.getString(R.string.formatted_elevation_change, value);
    }

    /**
     * Formats elevation, prefixed with the point's name when it has one.
     */
    public static String formatElevation(Context context, RouteEntity.ElevationPoint elevationPoint) {
        // With no getNodeName value only the elevation is shown. Otherwise the elevation is
        // formatted first and nested as the second argument of the named format.
        if (elevationPoint.getNodeName() == null) {
            return String.format(context.getString(R.string.formatted_elevation),
                    elevationPoint.getElevation()
            );
        } else {
            return String.format(context.getString(R.string.formatted_named_highest_point),
                    elevationPoint.getNodeName(),
                    String.format(context.getString(R.string.formatted_elevation), elevationPoint.getElevation())
            );
        }
    }

    public static String formatPreciseDistance(Context context, double distance) {
        // Same pattern as formatDistance, but with the precise-distance resource.
        return String.format(Locale.US, context.getString(R.string.formatted_precise_distance), distance);
    }

    public static String formatShortDistance(Context context, double distance) {
        // Below 0.1 the value is scaled by 1000 and shown in meters, so 0.05 becomes 50. From 0.1
        // up, formatDistance is used.
        if (distance < 0.1) {
            return String.format(Locale.US, context.getString(R.string.formatted_distance_meters), distance * 1000);
        } else {
            return formatDistance(context, distance);
        }
    }

    public static String joinRegions(Context context, List<String> regions) {
        // The separator comes from resources, and an empty list gives an empty string.
        return TextUtils.join(context.getString(R.string.route_regions_separator), regions);
    }

    public static String routeName(Context context, RouteEntity routeEntity) {
        // Flag 4 only capitalizes; the prefix is still added when the endpoint logic sets
        // needsPrefix.
        return buildRouteName(context, routeEntity, 4);
    }

    /**
     * Build route name.
     * nameType bit flags: 1 always adds the prefix, 2 uses the genitive prefix, 4 capitalizes the result.
     */
    public static String buildRouteName(Context context, RouteEntity routeEntity, int nameType) {
        // Requires at least one segment; with exactly one, head and tail are the same segment.
        Segment headSegment = routeEntity.getSegments().get(0);
        Segment tailSegment = routeEntity.getSegments().get(routeEntity.getSegments().size() - 1);

        String routeName = "";
        boolean needsPrefix = false;
        // A negative node id on an end picks the wording. Both negative uses the first in-between
        // name (through). Only head negative names the tail (to), only tail negative names the
        // head (from), and neither negative names both ends.
        if (headSegment.getNodeId() < 0) {
            if (tailSegment.getNodeId() < 0) {
                List<String> inBetweenNodesNames = routeEntity.getInBetweenNodesNames(1);
                // If both ends are negative and there is no non-empty in-between name, routeName
                // stays empty and needsPrefix stays false.
                if (inBetweenNodesNames.size() > 0 && !TextUtils.isEmpty(inBetweenNodesNames.get(0))) {
                    routeName = context.getString(R.string.route_name_through, inBetweenNodesNames.get(0));
                    needsPrefix = true;
                }
            } else {
                routeName = context.getString(R.string.route_name_to, tailSegment.getNodeName());
                needsPrefix = true;
            }
        } else {
            if (tailSegment.getNodeId() < 0) {
                routeName = context.getString(R.string.route_name_from, headSegment.getNodeName());
                needsPrefix = true;
            } else {
                routeName = context.getString(R.string.route_name_from_to, headSegment.getNodeName(), tailSegment.getNodeName());
            }
        }

        // The from-to form gets the prefix only when flag 1 is set, and flag 2 switches to the
        // genitive prefix resource. trim() drops edge whitespace, for instance around an empty
        // routeName.
        if (needsPrefix || (nameType & 1) != 0) {
            routeName = context.getString(
                    (nameType & 2) != 0
                            ? R.string.route_name_prefix_genitive
                            : R.string.route_name_prefix,
                    routeName
            ).trim();
        }
        if ((nameType & 4) != 0) {
            if (!TextUtils.isEmpty(routeName)) {
                // Only the first char is upper-cased, using the default locale.
                routeName = routeName.substring(0, 1).toUpperCase() + routeName.substring(1);
            }
        }

        // Cut to 254 chars without splitting a surrogate pair
        if (routeName.length() > 254) {
            // A 300-char name becomes its first 254 chars plus an ellipsis. If index 254 is a low
            // surrogate, index 253 holds its high surrogate, so the cut moves to 253.
            routeName = routeName.substring(0, Character.isLowSurrogate(routeName.charAt(254)) ? 253 : 254) + "\u2026";
        }
        return routeName;
    }

    /**
     * Formats time.
     */
    public static String formatTime(Context context, int timeMinutes) {
        // 125 min gives 2 and 5. Hours never roll into days, so 3725 min gives 62 and 5.
        return context.getResources().getString(R.string.formatted_time,
                timeMinutes / 60,
                timeMinutes % 60
        );
    }

    /**
     * Formats time and distance.
     */
    public static String formatTimeAndDistance(Context context, int timeMinutes, float distanceKm) {
        // Time and distance are formatted on their own and then placed into the combined resource
        // format; the float distance widens to double.
        String formattedTime = formatTime(context, timeMinutes);
        String formattedDistance = formatDistance(context, distanceKm);
        return String.format(context.getResources().getString(R.string.time_distance), formattedTime, formattedDistance);
    }

    public static String formatClock(long timeMillis) {
        // Gives 24-hour HH:mm in the default time zone, with Locale.US keeping ASCII digits.
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(timeMillis));
    }

    public static Map<String, TrailType.Grouped> groupTrailTypes(Context context, List<TrailType> trailTypes) {
        // LinkedHashMap keeps categories in the order they are first seen.
        Map<String, TrailType.Grouped> grouped = new LinkedHashMap<>();

        if (trailTypes.isEmpty()) {
            // An empty input becomes one unspecified type with no color, so the result always
            // holds at least one group.
            trailTypes = Collections.singletonList(new TrailType("trail_unspecified", null));
        }

        Resources res = context.getResources();
        String packageName = context.getPackageName();
        for (TrailType trailType : trailTypes) {
            TrailType.Grouped trailTypeGrouped = grouped.get(trailType.getCategory());
            if (trailTypeGrouped == null) {
                trailTypeGrouped = new TrailType.Grouped(trailType.getCategory());
                grouped.put(trailType.getCategory(), trailTypeGrouped);
            }
            // colorValues gets every non-null color. colorLabels gets the color, or "other" for a
            // null color once the group already has a label, so leading null colors add nothing.
            // For example, colors null, red, null give the labels red, other.
            if (trailType.getColor() != null) {
                trailTypeGrouped.getColorValues().add(trailType.getColor());
            }
            if (trailType.getColor() != null || !trailTypeGrouped.getColorLabels().isEmpty()) {
                trailTypeGrouped.getColorLabels().add(trailType.getColor() != null ? trailType.getColor() : "other");
            }
        }

        for (TrailType.Grouped group : grouped.values()) {
            // Category text is looked up by the resource name on_<category>. getIdentifier returns
            // 0 when that name is missing, which falls back to on_trail_other.
            int categoryResId = res.getIdentifier("on_" + group.getCategory(), "string", packageName);
            String i18nCategory = categoryResId != 0 ? res.getString(categoryResId) : res.getString(R.string.on_trail_other);

            String i18nCategoryKindSuffix = group.getI18nCategoryKindSuffix();
            List<String> colorTexts = new ArrayList<>();
            for (String colorCode : group.getColorLabels()) {
                // Each label resolves to on_<label><suffix>, and labels with no such resource are
                // skipped.
                int colorResId = res.getIdentifier(
                        String.format("on_%s%s", colorCode, i18nCategoryKindSuffix),
                        "string",
                        packageName
                );
                if (colorResId != 0) {
                    colorTexts.add(res.getString(colorResId));
                }
            }

            // With no resolved color the category-only format is used; otherwise the color texts
            // are joined with the separator resource.
            if (colorTexts.isEmpty()) {
                group.setI18nContent(res.getString(R.string.on_trail_category_format, i18nCategory));
            } else {
                group.setI18nContent(res.getString(
                        R.string.on_trail_category_color_format,
                        i18nCategory,
                        TextUtils.join(res.getString(R.string.trail_colors_separator), colorTexts)
                ));
            }
        }

        return grouped;
    }

    public static Spanned fromHtml(String html) {
        // API 24 and up take the legacy-mode flag, which matches the older one-argument form used
        // below it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            //noinspection deprecation
            return Html.fromHtml(html);
        }
    }

}

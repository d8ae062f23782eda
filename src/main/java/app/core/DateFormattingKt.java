/*
 * Formats epoch-millisecond timestamps as day.month.year text, optionally followed by 24-hour
 * time, and formats doubles with two decimal places.
 */
package app.core;

import android.text.format.DateFormat;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public abstract class DateFormattingKt {
    public static final String formatDate(long timeMillis) {
        // The calendar uses the device's default time zone, so timestamp 0 prints 01.01.1970 in
        // UTC but can show another day elsewhere.
        Calendar instance = Calendar.getInstance(Locale.getDefault());
        instance.setTimeInMillis(timeMillis);
        return DateFormat.format("dd.MM.yyyy", instance).toString();
    }

    public static final String formatDateTime(long timeMillis) {
        Calendar instance = Calendar.getInstance(Locale.getDefault());
        instance.setTimeInMillis(timeMillis);
        return DateFormat.format("dd.MM.yyyy HH:mm:ss", instance).toString();
    }

    public static final String formatDouble(double value) {
        // Without an explicit locale the default one applies, so 3.14159 may print as 3,14.
        String format = String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(value)}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "format(...)");
        return format;
    }
}

/*
 * Formats times for display: formatTimestamp renders a millisecond time with a shared
 * SimpleDateFormat, and formatDuration renders a span such as 1d1h1m1s1ms through appendDuration.
 * The shared formatter and builder are locked while in use because neither SimpleDateFormat nor
 * StringBuilder is thread-safe.
 */
package location.client;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class TimeUtils {
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ROOT);
    public static final SimpleDateFormat TIMESTAMP_FORMAT_NO_MILLIS = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.ROOT);

    public static String formatTimestamp(long milli) {
        // Negative inputs skip the formatter and come back as the plain number, so -5 gives "-5".
        // The pattern has no year, and the formatter's default time zone applies.
        if (milli >= 0) {
            synchronized (TIMESTAMP_FORMAT) {
                return TIMESTAMP_FORMAT.format(new Date(milli));
            }
        }
        return Long.toString(milli);
    }

    public static final StringBuilder DURATION_BUILDER = new StringBuilder(33);

    public static String formatDuration(long duration) {
        String result;
        synchronized (DURATION_BUILDER) {
            // The shared builder is cleared under the lock, and the result is copied out before
            // the lock is released.
            DURATION_BUILDER.setLength(0);
            appendDuration(duration, DURATION_BUILDER);
            result = DURATION_BUILDER.toString();
        }
        return result;
    }

    public static StringBuilder appendDuration(long milli, StringBuilder builder) {
        if (milli == 0) {
            builder.append("0s");
            return builder;
        }
        builder.ensureCapacity(builder.length() + 27);
        boolean negative = false;
        if (milli < 0) {
            builder.append("-");
            if (milli != Long.MIN_VALUE) {
                milli = -milli;
            } else {
                negative = true;
                milli = Long.MAX_VALUE;
            }
        }
        // Each unit is emitted only when the remaining value reaches it, so 3600000 prints 1h and
        // 90061001 prints 1d1h1m1s1ms.
        if (milli >= 86400000) {
            builder.append(milli / 86400000);
            builder.append("d");
            milli %= 86400000;
        }
        // Long.MIN_VALUE cannot be negated; use the exact remainder of its magnitude
        if (negative) {
            // With this, Long.MIN_VALUE prints -106751991167d7h12m55s808ms.
            milli = 25975808;
        }
        if (milli >= 3600000) {
            builder.append(milli / 3600000);
            builder.append("h");
            milli %= 3600000;
        }
        if (milli >= 60000) {
            builder.append(milli / 60000);
            builder.append("m");
            milli %= 60000;
        }
        if (milli >= 1000) {
            builder.append(milli / 1000);
            builder.append("s");
            milli %= 1000;
        }
        if (milli > 0) {
            builder.append(milli);
            builder.append("ms");
        }
        return builder;
    }
}

package app.core;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/**
 * Static facade where each call forwards to INSTANCE, which passes everything to gi.a_2.a.
 */
public abstract class Logger {
    public static final LoggerImpl INSTANCE = new LoggerImpl();

    public static final void info(String message, Object... args) {
        INSTANCE.info(message, args);
    }

    public static final void debug(String message, Object... args) {
        INSTANCE.debug(message, args);
    }

    public static final void logThrowable(Throwable th) {
        INSTANCE.logThrowable(th);
    }

    public static final void logThrowableWithMessage(Throwable th, String message, Object... args) {
        INSTANCE.logThrowableWithMessage(th, message, args);
    }

    public static final class LoggerImpl {
        public LoggerImpl() {
        }

        public final void info(String message, Object... args) {
            // args must not be null. A copy of the array is forwarded, not the caller's array.
            Intrinsics.checkNotNullParameter(args, "args");
            gi.a_2.a.a(message, Arrays.copyOf(args, args.length));
        }

        public final void debug(String message, Object... args) {
            Intrinsics.checkNotNullParameter(args, "args");
            gi.a_2.a.b(message, Arrays.copyOf(args, args.length));
        }

        public final void logThrowable(Throwable th) {
            gi.a_2.a.c(th);
        }

        public final void logThrowableWithMessage(Throwable th, String message, Object... args) {
            Intrinsics.checkNotNullParameter(args, "args");
            gi.a_2.a.d(th, message, Arrays.copyOf(args, args.length));
        }

        /**
         * Passes a new CrashlyticsTree to gi.a_2.a.l on every call.
         */
        public final void plantCrashlytics() {
            gi.a_2.a.l(new CrashlyticsTree());
        }
    }
}

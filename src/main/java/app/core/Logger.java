/*
 * Logs at info, debug and error levels, with each message treated as a Timber format string filled
 * from args. Nothing is output until trees are planted, for example by plantCrashlytics.
 */
package app.core;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

/**
 * Static facade where each call forwards to INSTANCE, which passes everything to Timber.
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

    // The names the logging, aq, common and core spellings of this logger are called by.
    public static final void error(Throwable th, String message, Object... args) {
        // Same as logThrowableWithMessage, logging at error level.
        INSTANCE.logThrowableWithMessage(th, message, args);
    }

    public static final void logPremium(String message, Object... args) {
        // Logs at info level with no separate channel.
        INSTANCE.info(message, args);
    }

    public static final class LoggerImpl {
        public LoggerImpl() {
        }

        public final void info(String message, Object... args) {
            Intrinsics.checkNotNullParameter(args, "args");
            // args must not be null; a null array fails the check instead of meaning no arguments.
            // The copy gives Timber its own array of the same length.
            Timber.i(message, Arrays.copyOf(args, args.length));
        }

        public final void debug(String message, Object... args) {
            Intrinsics.checkNotNullParameter(args, "args");
            Timber.d(message, Arrays.copyOf(args, args.length));
        }

        public final void logThrowable(Throwable th) {
            // Logs the throwable alone at error level, with no message.
            Timber.e(th);
        }

        public final void logThrowableWithMessage(Throwable th, String message, Object... args) {
            Intrinsics.checkNotNullParameter(args, "args");
            Timber.e(th, message, Arrays.copyOf(args, args.length));
        }

        /**
         * Passes a new CrashlyticsTree to Timber.plant on every call.
         */
        public final void plantCrashlytics() {
            Timber.plant(new CrashlyticsTree());
        }
    }
}

package app.log;

import kotlin.jvm.internal.Intrinsics;

public abstract class Logger {
  public LogLevel level;

  public Logger(LogLevel level) {
    super();
    Intrinsics.checkNotNullParameter(level, "level");
    this.level = level;
  }

  // A message is loggable when its level is not below the configured one.
  public final boolean isLoggable(LogLevel lvl) {
    Intrinsics.checkNotNullParameter(lvl, "lvl");
    // Compares by declaration order. With level WARNING, WARNING and ERROR pass but INFO does not.
    // NONE passes only NONE.
    return this.level.compareTo(lvl) <= 0;
  }

  public abstract void log(LogLevel level, String msg);
}

package app.log;

import util.Preconditions;

public abstract class Logger {
  public LogLevel level;

  public Logger(LogLevel level) {
    super();
    Preconditions.checkNotNullParameter(level, "level");
    this.level = level;
  }

  // A message is loggable when its level is not below the configured one.
  public final boolean isLoggable(LogLevel lvl) {
    Preconditions.checkNotNullParameter(lvl, "lvl");
    // Compares by declaration order. With level WARNING, WARNING and ERROR pass but INFO does not.
    // NONE passes only NONE.
    return this.level.compareTo(lvl) <= 0;
  }

  public abstract void log(LogLevel level, String msg);
}

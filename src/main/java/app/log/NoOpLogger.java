package app.log;

import util.Preconditions;

public final class NoOpLogger extends Logger {
  public NoOpLogger() {
    super(LogLevel.NONE);
  }

  /**
   * Drops every message, but a null level or message still fails the precondition check.
   */
  @Override public void log(LogLevel level, String msg) {
    Preconditions.checkNotNullParameter(level, "level");
    Preconditions.checkNotNullParameter(msg, "msg");
  }
}

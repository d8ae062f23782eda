/*
 * Logger fixed at NONE whose log method only checks its arguments for null and writes nothing.
 */
package app.log;

import kotlin.jvm.internal.Intrinsics;

public final class NoOpLogger extends Logger {
  public NoOpLogger() {
    super(LogLevel.NONE);
  }

  @Override public void log(LogLevel level, String msg) {
    Intrinsics.checkNotNullParameter(level, "level");
    Intrinsics.checkNotNullParameter(msg, "msg");
  }
}

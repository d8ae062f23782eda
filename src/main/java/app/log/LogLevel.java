/*
 * Orders log severities from DEBUG to NONE; allLevels builds a fresh array each call.
 */
package app.log;

public enum LogLevel {
  DEBUG,
  INFO,
  WARNING,
  ERROR,
  NONE;

  public static final LogLevel[] allLevels() {
    return new LogLevel[] {
        DEBUG,
        INFO,
        WARNING,
        ERROR,
        NONE
    };
  }
}

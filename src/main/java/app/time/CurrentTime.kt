package app.time

/**
 * A reading of the wall clock.
 */
class TimeReading(val millis: Long)

/**
 * The current time, epoch milliseconds in [TimeReading.millis].
 */
fun currentTime(): TimeReading = TimeReading(System.currentTimeMillis())

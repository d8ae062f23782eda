/*
 * Reads a value holding a Segment or PIPE_CLOSED; segment throws on the marker.
 */
package app.coroutine.internal

internal val Any?.segment: Segment<*>
  get() = (if (this === PIPE_CLOSED) throw IllegalStateException("Does not contain segment") else this) as Segment<*>

internal val Any?.isClosed: Boolean
  get() = this === PIPE_CLOSED

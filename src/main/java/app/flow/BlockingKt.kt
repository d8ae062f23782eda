/*
 * Delivers an element to a send channel from non-suspending code, reporting the outcome as a
 * ChannelResult rather than throwing.
 */
package app.flow

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.runBlocking

// Tries a non-suspending send first and falls back to a blocking send
@OptIn(InternalCoroutinesApi::class)
public fun <E> SendChannel<E>.processBlocking(element: E): ChannelResult<Unit> {
    val attempt = trySend(element)
    if (!attempt.isFailure) return ChannelResult.success(Unit)
    return runBlocking {
        // runCatching turns any exception from send, including one for a closed channel, into a
        // closed result carrying that cause.
        val sent = runCatching { send(element) }
        if (sent.isSuccess) ChannelResult.success(Unit) else ChannelResult.closed(sent.exceptionOrNull())
    }
}

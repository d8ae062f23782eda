/*
 * Builds producer coroutines that emit into their own channel, and lets a producer suspend until
 * that channel closes. The short launchProducer overload forwards to the full one with suspending
 * overflow, default start and no completion handler. The full one creates the channel, merges the
 * scope's context with the given one, wraps both in a ProducerCoroutine and starts the block on
 * it. The returned coroutine is the receive channel, so consumers read from the object that runs
 * the producer.
 */
package app.flow

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerCoroutine
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine

public suspend fun ProducerScope<*>.awaitCloseImpl(block: () -> Unit) {
    // The producer scope is itself the Job, so calls made from any other coroutine fail this
    // check.
    check(coroutineContext[Job] === this) { "awaitClose() can only be invoked from the producer context" }
    try {
        suspendCancellableCoroutine<Unit> { cont ->
            invokeOnClose {
                cont.resume(Unit)
            }
        }
    } finally {
        // Runs whether the wait ends by the channel closing or by cancellation, so cleanup in
        // block happens either way.
        block()
    }
}

public fun <T> launchProducer(
    scope: CoroutineScope,
    context: CoroutineContext,
    capacity: Int,
    block: suspend ProducerScope<T>.() -> Unit
): ReceiveChannel<T> = launchProducer(
    scope = scope,
    context = context,
    capacity = capacity,
    onBufferOverflow = BufferOverflow.SUSPEND,
    start = CoroutineStart.DEFAULT,
    onCompletion = null,
    block = block
)

public fun <T> launchProducer(
    scope: CoroutineScope,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = 0,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    onCompletion: ((Throwable?) -> Unit)? = null,
    block: suspend ProducerScope<T>.() -> Unit
): ReceiveChannel<T> {
    val channel = Channel<T>(capacity, onBufferOverflow)
    val newContext = scope.newCoroutineContext(context)
    val coroutine = ProducerCoroutine(newContext, channel)
    if (onCompletion != null) {
        coroutine.invokeOnCompletion(onCompletion)
    }
    // The coroutine is passed as the receiver, so block runs with it as its ProducerScope.
    coroutine.start(start, coroutine, block)
    return coroutine
}

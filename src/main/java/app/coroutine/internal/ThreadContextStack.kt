/*
 * Pairs each thread context element with the state its update returned, filled by append in fold
 * order, so that restore() can undo every update against the given context.
 */
package app.coroutine.internal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal class ThreadContextStack(
    val context: CoroutineContext,
    count: Int
) {
    private val values = arrayOfNulls<Any?>(count)
    private val elements = arrayOfNulls<ThreadContextElement<Any?>>(count)

    private var count = 0

     fun append(
        element: ThreadContextElement<*>,
        value: Any?){
          values[count] = value
          elements[count++] = element as ThreadContextElement<Any?>
    }
    
    fun restore(context: CoroutineContext){
        // Runs in reverse, so the last element updated is restored first; every slot must have
        // been filled by append, or the !! throws.
        for (i in elements.indices.reversed()) {
            elements[i]!!.restoreThreadContext(context, values[i])
        }
    }
}

package app.coroutine.internal

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlinx.coroutines.ThreadContextElement

private val NO_THREAD_ELEMENTS = Symbol("NO_THREAD_ELEMENTS")
/**
 * Folds to 0 with no elements, to the element itself with one, then to 2, 3 and so on. A stored
 * element counts as 1 when the second one arrives.
 */
private val countAccumulator = { accumulator: Any?, element: Element ->
  if (element is ThreadContextElement<*>) {
    val oldCount = if (accumulator is Int) accumulator else 1
    if (oldCount == 0) element else oldCount + 1
  } else accumulator
}

/**
 * Keeps the first thread context element found. It is used only when exactly one exists.
 */
private val elementKey = { accumulator: ThreadContextElement<*>?, element: Element -> accumulator ?: (element as? ThreadContextElement<*>) }
private val updateState = { accumulator: ThreadContextStack, element: Element ->
  if (element is ThreadContextElement<*>)
    accumulator.append(element, element.updateThreadContext(accumulator.context))
  accumulator
}

// Restores the thread context saved by updateThreadContext
internal fun CoroutineContext.restoreThreadContext(oldState: Any?) = when {
  // Marker returned by updateThreadContext when there were no elements, so nothing needs undoing.
  oldState === NO_THREAD_ELEMENTS -> Unit // nothing to do
  oldState is ThreadContextStack -> oldState.restore(this) // restore many
  else -> (fold(null, elementKey) as ThreadContextElement<Any?>).restoreThreadContext(this, oldState) // restore one
}

// 0 when there is no thread context element, the element itself when there is one, else their count
internal fun CoroutineContext.countAll(): Any = fold(0, countAccumulator)!!

// oldState is the result of countAll(), or null to compute it here
internal fun CoroutineContext.updateThreadContext(oldState: Any?): Any? {
  val state = oldState ?: countAll()
  return when {
    state === 0 -> NO_THREAD_ELEMENTS // not a single update thread context element, nothing to do
    // The stack is sized from state, so state must come from countAll() on this same context.
    state is Int -> fold(ThreadContextStack(this, state), updateState) // update all elements in one fold
    else -> (state as ThreadContextElement<Any?>).updateThreadContext(this) // update single element
  }
}

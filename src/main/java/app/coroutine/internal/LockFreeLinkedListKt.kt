/*
 * Unwraps a Removed wrapper to its ref; otherwise casts to LockFreeLinkedListNode, throwing on
 * null or other types.
 */
package app.coroutine.internal

internal fun Any?.asLockFreeNode() = (this as? Removed)?.ref ?: (this as LockFreeLinkedListNode)

internal val CONDITION_FALSE = Symbol("CONDITION_FALSE")

package app.coroutine.internal

/**
 * Holds null for no elements, the bare element for one, and an ArrayList from two on.
 */
internal fun <E> Any?.addToInlineList(element: E): Any? =
  when (this) {
    null -> element // first element -- just add it inline
    is ArrayList<*> -> { (this as ArrayList<E>).add(element); this } // adding to standard array list
    else -> ArrayList<Any?>(4).apply {
      add(this@addToInlineList); add(element) // second element -- move both into a list
    }
  }

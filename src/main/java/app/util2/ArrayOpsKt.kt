package app.util2

// Creates an array of nulls with the same component type as the receiver
fun<T> Array<T>.newTypedArray(size: Int): Array<T> = java.lang.reflect.Array.newInstance(javaClass.componentType, size) as Array<T>

/**
 * toIndex is an exclusive end, so toIndex equal to size passes and only larger values throw.
 */
fun checkRangeEnd(toIndex: Int, size: Int) {
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}

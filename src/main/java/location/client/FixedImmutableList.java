/*
 * An immutable list over an array whose first length slots hold the elements. It reports its
 * backing array as a full view from index 0 to length, not a partial view. EMPTY is a single
 * shared zero-length instance.
 */
package location.client;

import j$.util.Objects;

public final class FixedImmutableList
        extends ImmutableList {

    public static final ImmutableList EMPTY = new FixedImmutableList(new Object[0], 0);
    public final transient Object[] elements;
    /**
     * May be smaller than elements.length; only slots below this count belong to the list.
     */
    public final transient int length;

    public FixedImmutableList(Object[] objArr, int i) {
        this.elements = objArr;
        this.length = i;
    }

    @Override
    public final int size() {
        return this.length;
    }

    @Override
    public final Object get(int i) {
        // Bounds are checked against length, not the array size, so slots past length are
        // unreachable even if the array has them.
        Preconditions.checkIndex(i, this.length, "index");
        Object obj = this.elements[i];
        // A null slot makes get throw rather than return null.
        Objects.requireNonNull(obj);
        return obj;
    }

    @Override
    public final int copyIntoArray(Object[] objArr, int i) {
        System.arraycopy(this.elements, 0, objArr, 0, this.length);
        return this.length;
    }

    @Override
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override
    public final int internalArrayStart() {
        return 0;
    }

    @Override
    public final int internalArrayEnd() {
        return this.length;
    }

    @Override
    public final boolean isPartialView() {
        return false;
    }
}

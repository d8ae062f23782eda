/*
 * Null-tolerant equality: two nulls are equal, and a null first argument never has equals called
 * on it.
 */
package location.client;

public abstract class EqualityUtil extends ObjectBase {
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}

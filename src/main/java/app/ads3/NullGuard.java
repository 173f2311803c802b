/*
 * Throws ClassCastException for any non-null argument and returns only for null.
 */
package app.ads3;

public abstract class NullGuard {
    public static void requireNull(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }
}

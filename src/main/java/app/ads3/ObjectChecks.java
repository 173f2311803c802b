/*
 * Throws a NullPointerException with no message when the value is null; otherwise does nothing.
 */
package app.ads3;

public final class ObjectChecks {
    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}

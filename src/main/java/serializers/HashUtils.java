/*
 * Adds h to the string's hash and multiplies by k, wrapping on overflow.
 */
package serializers;

public abstract class HashUtils {

    public static int combineHash(String str, int h, int k) {
        return (str.hashCode() + h) * k;
    }
}

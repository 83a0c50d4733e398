/*
 * Hash helpers: multiply by 31, and hashCode with 0 for null.
 */
package unnamed;

public final class HashUtils {
    public static int times31(int initialValue) {
        return initialValue * 31;
    }

    public static int safeHashCode(Object obj) {
        return obj == null ? 0 : obj.hashCode();
    }
}

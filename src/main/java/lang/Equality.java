/*
 * Null-safe equality, which is true for two nulls.
 */
package lang;

import java.util.Objects;

public class Equality {

    /**
     * Null-safe equals.
     */
    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}

/*
 * Throws when reached, to mark code paths that must never run.
 */
package bridge;

public class Unreachable {

    /**
     * Throws IllegalStateException.
     */
    public static void fail() {
        throw new IllegalStateException("Unreachable");
    }
}

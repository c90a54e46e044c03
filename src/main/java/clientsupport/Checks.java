/*
 * Null guard that throws NullPointerException with a fixed message.
 */
package clientsupport;

public class Checks {

    /**
     * Throws NullPointerException when o is null.
     */
    public static void checkNotNull(Object o) {
        if (o == null) {
            throw new NullPointerException("null reference");
        }
    }
}

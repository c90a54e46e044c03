/*
 * Guard that turns a false condition into an IllegalStateException. Note that the message comes
 * before the condition in its arguments.
 */
package checks;

public class StateChecks {

    /**
     * Throws IllegalStateException(message) when expression is false.
     */
    public static void checkState(String message, boolean expression) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}

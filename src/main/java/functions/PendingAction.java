/*
 * Action with no arguments, to be run later.
 */
package functions;

public interface PendingAction {

    void run();
}

/*
 * Step that turns a result into the next task, and may throw.
 */
package tasks;

public interface ResultContinuation {

    PendingTaskImpl continueWith(Object result) throws Exception;
}

/*
 * Wraps one pending task and lets a producer complete it with a result.
 */
package tasks;

public class TaskResultSource {

    public final PendingTaskImpl task = new PendingTaskImpl();

    /**
     * Completes the task with result.
     */
    public void setResult(Object result) {
        task.setResult(result);
    }
}

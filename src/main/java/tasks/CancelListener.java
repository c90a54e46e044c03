/*
 * Callback run when a task is cancelled.
 */
package tasks;

public interface CancelListener {

    void onTaskCanceled();
}

/*
 * Callback that receives the exception a task failed with.
 */
package tasks;

public interface FailureListener {

    void onTaskFailure(Exception e);
}

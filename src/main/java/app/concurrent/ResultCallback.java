/*
 * Receives a task's outcome: a result on success, a throwable on failure.
 */
package app.concurrent;

public interface ResultCallback {

    void onSuccess(Object result);

    void onFailure(Throwable t);

}

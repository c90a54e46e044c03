/*
 * Completes once, with a result, a failure or a cancellation, and hands that outcome to queued
 * listeners on their executors. Each setter goes through complete, which records the outcome under
 * the monitor and then calls notifyIfComplete. Adding a listener also calls notifyIfComplete, so a
 * listener added before completion and one added after it are handled the same way. Success and
 * failure listeners share one list, in the order they were added.
 */
package tasks;

import app.concurrent.TaskRunnable;

import functions.ValueConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

public class PendingTaskImpl implements PendingTask {

    public final List<TaskListenerEntry> listeners = new ArrayList<>();
    private boolean complete;
    private boolean canceled;
    private Object result;
    private Exception failure;

    public void setResult(Object result) {
        complete(result, null, false);
    }

    public void setFailure(Exception failure) {
        complete(null, failure, false);
    }

    public void cancel() {
        complete(null, null, true);
    }

    private void complete(Object result, Exception failure, boolean canceled) {
        synchronized (this) {
            // The first completion wins. For example, calling setResult and then setFailure leaves
            // the result in place.
            if (complete) {
                return;
            }
            this.complete = true;
            this.result = result;
            this.failure = failure;
            this.canceled = canceled;
        }
        // Called after leaving the monitor, so listeners are handed off without the lock held.
        notifyIfComplete();
    }

    @Override
    public synchronized Exception getFailure() {
        return failure;
    }

    @Override
    public synchronized Object getOutcome() {
        if (canceled) {
            throw new CancellationException("Task is cancelled");
        }
        if (failure != null) {
            // The failure is wrapped, so callers catch TaskExecutionException and read the
            // original exception from getCause.
            throw new TaskExecutionException(failure);
        }
        return result;
    }

    @Override
    public void addSuccessListener(Executor executor, ValueConsumer listener) {
        synchronized (this) {
            listeners.add(new TaskListenerEntry(executor, listener));
        }
        // Runs at once when the task is already complete, so the new listener is delivered
        // straight away.
        notifyIfComplete();
    }

    @Override
    public void addFailureListener(Executor executor, FailureListener listener) {
        synchronized (this) {
            listeners.add(new TaskListenerEntry(executor, listener));
        }
        notifyIfComplete();
    }

    /**
     * Once complete, hands each waiting entry whose outcome happened to its executor, once, and
     * drops the others.
     */
    public void notifyIfComplete() {
        while (true) {
            TaskListenerEntry entry;
            synchronized (this) {
                if (!complete || listeners.isEmpty()) {
                    return;
                }
                // Entries are removed one at a time under the monitor, so concurrent callers never
                // deliver the same entry twice.
                entry = listeners.remove(0);
            }
            Executor executor = (Executor) entry.source;
            // A success listener runs only when the task neither failed nor was cancelled. A
            // success with a null result still counts.
            if (entry.kind == 0 && !canceled && failure == null) {
                executor.execute(new TaskRunnable(8, entry.target, result));
            } else if (entry.kind == 1 && failure != null) {
                // The failure branch passes this task and the entry itself to the TaskRunnable.
                executor.execute(new TaskRunnable(5, this, entry));
            } else if (entry.kind == 2 && canceled) {
                executor.execute(((CancelListener) entry.target)::onTaskCanceled);
            }
        }
    }
}

/*
 * One record type for every listener waiting on a PendingTaskImpl. Kinds 0, 1 and 2 keep an
 * executor as source and a success, failure or cancel listener as target, and the constructor used
 * decides the kind. Acting as a listener itself, an entry passes each outcome on to the
 * PendingTaskImpl held in target.
 */
package tasks;

import functions.ValueConsumer;

import java.util.concurrent.Executor;

/**
 * A listener waiting on a task; kind 3 completes the task held in target.
 */
public class TaskListenerEntry implements ValueConsumer, FailureListener, CancelListener {

    /**
     * Read by notifyIfComplete to decide which outcome this entry waits for.
     */
    public final int kind;
    public final Object source;
    public volatile Object target;

    public TaskListenerEntry(Executor executor, ValueConsumer listener) {
        this(0, executor, listener);
    }

    public TaskListenerEntry(Executor executor, FailureListener listener) {
        this(1, executor, listener);
    }

    public TaskListenerEntry(Executor executor, CancelListener listener) {
        this(2, executor, listener);
    }

    public TaskListenerEntry(ResultContinuation continuation, PendingTaskImpl outcome) {
        this(3, continuation, outcome);
    }

    /**
     * Overload resolution picks the kind. A lambda that fits more than one listener interface
     * needs a cast to pick one.
     */
    private TaskListenerEntry(int kind, Object source, Object target) {
        this.kind = kind;
        this.source = source;
        this.target = target;
    }

    /**
     * These forwarding methods cast target to PendingTaskImpl, so they work only on entries whose
     * target is one.
     */
    @Override
    public void accept(Object value) {
        ((PendingTaskImpl) target).setResult(value);
    }

    @Override
    public void onTaskFailure(Exception e) {
        ((PendingTaskImpl) target).setFailure(e);
    }

    @Override
    public void onTaskCanceled() {
        ((PendingTaskImpl) target).cancel();
    }
}

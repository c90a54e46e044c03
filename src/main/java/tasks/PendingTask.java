/*
 * Read side of an asynchronous task: its failure or result, plus listeners that run on chosen
 * executors when the task succeeds or fails.
 */
package tasks;

import functions.ValueConsumer;

import java.util.concurrent.Executor;

public interface PendingTask {

    Exception getFailure();

    /**
     * The result; throws TaskExecutionException of the failure when failed, CancellationException
     * when cancelled.
     */
    Object getOutcome();

    void addSuccessListener(Executor executor, ValueConsumer listener);

    void addFailureListener(Executor executor, FailureListener listener);
}

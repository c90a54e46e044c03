/*
 * Passes a watched task's outcome on to outcome: a value completes it, a failure fails it, and a
 * cancellation cancels it. outcome keeps only its first completion, so after one outcome has been
 * passed on, any later ones are ignored.
 */
package tasks;

import functions.ValueConsumer;

import java.util.function.Function;

public class ContinuationCompleter implements ValueConsumer, FailureListener, CancelListener {

    public final Function<PendingTask, PendingTask> continuation;
    public final PendingTaskImpl outcome;

    public ContinuationCompleter(Function<PendingTask, PendingTask> continuation, PendingTaskImpl outcome) {
        this.continuation = continuation;
        this.outcome = outcome;
    }

    @Override
    public void accept(Object value) {
        outcome.setResult(value);
    }

    @Override
    public void onTaskFailure(Exception e) {
        outcome.setFailure(e);
    }

    @Override
    public void onTaskCanceled() {
        outcome.cancel();
    }
}

/*
 * CompletableFuture that can also be used as a ListenableFuture, with a FutureCompleter bound to
 * it so that other code can complete it.
 */
package chain;

import app.concurrent.ListenableFuture;

import futures.FutureCompleter;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class FutureChain extends CompletableFuture<Object> implements ListenableFuture<Object> {

    /**
     * The field initializer binds the completer to this instance before the constructor body runs.
     */
    public FutureCompleter completer = new FutureCompleter(this);

    /**
     * Runs the listener on the executor once complete, whatever the outcome.
     */
    @Override
    public void addListener(Runnable listener, Executor executor) {
        // When the listener is added after completion, whenComplete runs the hand-off to the
        // executor at once, on the calling thread.
        whenComplete((value, failure) -> executor.execute(listener));
    }
}

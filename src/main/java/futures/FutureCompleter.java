/*
 * Completes a given CompletableFuture with either a value or an exception.
 */
package futures;

import java.util.concurrent.CompletableFuture;

public class FutureCompleter {

    private final CompletableFuture<Object> future;

    public FutureCompleter(CompletableFuture<Object> future) {
        this.future = future;
    }

    public void set(Object value) {
        // Only the first completion takes effect. Later calls to set or setException are ignored.
        future.complete(value);
    }

    public void setException(Throwable t) {
        future.completeExceptionally(t);
    }
}

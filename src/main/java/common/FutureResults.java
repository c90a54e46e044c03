/*
 * Reads a future that the caller expects to be finished already, and fails fast when it is not.
 */
package common;

import chain.FutureHelpers;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class FutureResults {

    /**
     * The value of a done future; IllegalStateException when it is not done.
     */
    public static Object getDone(Future f) throws ExecutionException {
        if (!f.isDone()) {
            throw new IllegalStateException("Future was expected to be done: " + f);
        }
        // Because the future is done, this get does not wait, and a failed future surfaces as
        // ExecutionException.
        return FutureHelpers.getUninterruptibly(f);
    }
}

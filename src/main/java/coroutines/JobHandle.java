/*
 * FutureTask that wraps a Runnable, so its result is always null.
 */
package coroutines;

import java.util.concurrent.FutureTask;

public class JobHandle extends FutureTask<Object> {

    public JobHandle(Runnable body) {
        super(body, null);
    }
}

/*
 * Sends runnables to a fixed executor. dispatch adds no ordering or threading of its own.
 */
package scheduling;

import java.util.concurrent.Executor;

public class SchedulerTarget {

    public final Executor executor;

    public SchedulerTarget(Executor executor) {
        this.executor = executor;
    }

    public void dispatch(Runnable runnable) {
        executor.execute(runnable);
    }
}

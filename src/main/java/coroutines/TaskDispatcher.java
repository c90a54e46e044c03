/*
 * SchedulerTarget that sends its work to the executor it was given.
 */
package coroutines;

import scheduling.SchedulerTarget;

import java.util.concurrent.Executor;

public class TaskDispatcher extends SchedulerTarget {

    public TaskDispatcher(Executor executor) {
        super(executor);
    }
}

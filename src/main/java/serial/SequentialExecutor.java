/*
 * Serializes tasks over a backing executor. execute queues each task wrapped in a TaskRunnable,
 * and scheduleNext hands the head of the queue to the backing executor.
 */
package serial;

import app.concurrent.TaskRunnable;

import coroutines.TaskDispatcher;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * Runs its tasks on the given executor one at a time, in order, even when one throws.
 */
public class SequentialExecutor implements Executor {

    public final Object lock = new Object();
    /**
     * Work dispatched through this dispatcher goes into the same queue.
     */
    public final TaskDispatcher dispatcher = new TaskDispatcher(this);
    private final Executor executor;
    private final Queue<Runnable> queue = new ArrayDeque<>();
    private boolean running;

    public SequentialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable r) {
        synchronized (lock) {
            // The queue and the running flag change only while lock is held.
            queue.add(new TaskRunnable(7, this, r));
            // While a task is marked running, execute only queues. The next task starts only when
            // scheduleNext is called again; until then, queued tasks wait.
            if (!running) {
                scheduleNext();
            }
        }
    }

    /**
     * Starts the next queued task on the executor, or notes that none runs; the caller holds lock.
     */
    public void scheduleNext() {
        Runnable next = queue.poll();
        // An empty queue clears running, so the next call to execute starts its task at once.
        running = next != null;
        if (running) {
            executor.execute(next);
        }
    }
}

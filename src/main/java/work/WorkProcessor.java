/*
 * Tracks scheduled workers by work id, with every read and write taken under one public lock.
 * Rescheduling an id replaces its handle, and an unknown id looks up as null.
 */
package work;

import common.WorkDefinition;

import java.util.HashMap;
import java.util.Map;

public class WorkProcessor {

    public final Object lock = new Object();
    private final Map<String, WorkerHandle> workers = new HashMap<>();

    /**
     * Keeps a new worker for the work, by its id.
     */
    public void schedule(WorkDefinition w) {
        synchronized (lock) {
            workers.put(w.id, new WorkerHandle(w));
        }
    }

    public WorkerHandle findWorker(String id) {
        synchronized (lock) {
            return workers.get(id);
        }
    }
}

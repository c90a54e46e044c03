/*
 * Keeps trackers keyed by work id and registers them asynchronously through a job run on a
 * dispatcher.
 */
package constraints;

import common.WorkDefinition;

import coroutines.JobHandle;
import coroutines.TaskDispatcher;

import foreground.ForegroundTracker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConstraintListeners {

    public final Map<String, ForegroundTracker> listeners = new ConcurrentHashMap<>();

    /**
     * Dispatches on d a job that registers t under the work's id, and returns the job.
     */
    public static JobHandle listen(ConstraintListeners c, WorkDefinition w, TaskDispatcher d, ForegroundTracker t) {
        // The put happens only when the job runs on d, so the map is unchanged when listen
        // returns. A later registration under the same id replaces the earlier one.
        JobHandle job = new JobHandle(() -> c.listeners.put(w.id, t));
        d.dispatch(job);
        return job;
    }
}

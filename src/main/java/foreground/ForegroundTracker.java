/*
 * Holds what foreground work tracking uses: the work manager, the constraint listeners, a
 * sequential executor, a lock, and two maps keyed by string, one to work definitions and one to
 * jobs.
 */
package foreground;

import common.WorkDefinition;

import constraints.ConstraintListeners;

import coroutines.JobHandle;

import serial.SequentialExecutor;

import work.WorkManager;

import java.util.HashMap;
import java.util.Map;

public class ForegroundTracker {

    public final WorkManager workManager;
    public final ConstraintListeners constraintTracker;
    public final SequentialExecutor taskExecutor;
    /**
     * A plain object used as a monitor. The two maps are HashMaps and are not thread-safe on their
     * own.
     */
    public final Object lock = new Object();
    public final Map<String, WorkDefinition> workSpecs = new HashMap<>();
    public final Map<String, JobHandle> trackedJobs = new HashMap<>();

    public ForegroundTracker(WorkManager workManager, ConstraintListeners constraintTracker, SequentialExecutor taskExecutor) {
        this.workManager = workManager;
        this.constraintTracker = constraintTracker;
        this.taskExecutor = taskExecutor;
    }
}

/*
 * Pairs a worker with the work definition it was created to run.
 */
package work;

import common.WorkDefinition;

public class WorkerHandle {

    public final WorkDefinition workSpec;

    public WorkerHandle(WorkDefinition workSpec) {
        this.workSpec = workSpec;
    }
}

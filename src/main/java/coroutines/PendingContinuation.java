/*
 * Holds a body of work bound to one dispatcher, and resumes it either inline or by dispatching it.
 */
package coroutines;

import scheduling.SchedulerTarget;

public class PendingContinuation {

    public final SchedulerTarget dispatcher;
    public final Runnable body;

    public PendingContinuation(SchedulerTarget dispatcher, Runnable body) {
        this.dispatcher = dispatcher;
        this.body = body;
    }

    /**
     * Runs the body right here when target is its own dispatcher, else dispatches it there.
     */
    public void resumeOn(SchedulerTarget target) {
        // Compares by identity. A distinct target always dispatches, so the body then runs later
        // on the dispatcher's executor instead of on this thread.
        if (target == dispatcher) {
            body.run();
        } else {
            dispatcher.dispatch(body);
        }
    }
}

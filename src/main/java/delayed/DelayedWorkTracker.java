/*
 * Holds the work processor for delayed work, together with a fixed log tag.
 */
package delayed;

import work.WorkProcessor;

public class DelayedWorkTracker {

    public static final String TAG = "DelayedWorkTracker";

    public final WorkProcessor scheduler;

    public DelayedWorkTracker(WorkProcessor scheduler) {
        this.scheduler = scheduler;
    }
}

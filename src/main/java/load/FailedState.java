/*
 * LoadState subtype for the failed case, carrying only a priority.
 */
package load;

public class FailedState extends LoadState {

    public FailedState(int priority) {
        super(priority);
    }
}

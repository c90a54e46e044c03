/*
 * LoadState subtype for the cleared case, carrying only a priority.
 */
package load;

public class ClearedState extends LoadState {

    public ClearedState(int priority) {
        super(priority);
    }
}

/*
 * LoadState subtype that carries only a priority.
 */
package load;

public class RankedState extends LoadState {

    public RankedState(int priority) {
        super(priority);
    }
}

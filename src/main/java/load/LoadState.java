/*
 * Base load state that holds an integer priority fixed at construction.
 */
package load;

public class LoadState {

    public final int priority;

    public LoadState(int priority) {
        this.priority = priority;
    }
}

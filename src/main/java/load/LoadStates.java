/*
 * Shared initial load state with priority 0.
 */
package load;

public class LoadStates {

    public static final LoadState INITIAL = new LoadState(0);
}

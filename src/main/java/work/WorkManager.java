/*
 * Exposes one work processor, given at construction, to the components that need it.
 */
package work;

public class WorkManager {

    public final WorkProcessor processor;

    public WorkManager(WorkProcessor processor) {
        this.processor = processor;
    }
}

/*
 * Fixed description of work: an id, a generation and an integer constraints field.
 */
package common;

public class WorkDefinition {

    public final String id;
    public final int generation;
    public final int constraints;

    public WorkDefinition(String id, int generation, int constraints) {
        this.id = id;
        this.generation = generation;
        this.constraints = constraints;
    }

    public boolean hasConstraints() {
        // Any nonzero value counts as constrained. For example, 4 is constrained and 0 is not.
        return constraints != 0;
    }
}

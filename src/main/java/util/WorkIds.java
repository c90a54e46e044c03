/*
 * Builds a key that separates generations of one work id, such as upload:2.
 */
package util;

import common.WorkDefinition;

public class WorkIds {

    /**
     * The id and generation joined by a colon.
     */
    public static String generationalId(WorkDefinition w) {
        return w.id + ":" + w.generation;
    }
}

/*
 * Holds a list of quirk objects and finds one by type.
 */
package core;

import java.util.List;

public class QuirkSet {

    private final List<?> quirks;

    public QuirkSet(List<?> quirks) {
        this.quirks = quirks;
    }

    /**
     * The first quirk that is an instance of type, else null.
     */
    public Object get(Class<?> type) {
        // Scans in list order, so the earlier of two matches wins. An instance of a subclass also
        // matches its superclass's type.
        for (Object quirk : quirks) {
            if (type.isInstance(quirk)) {
                return quirk;
            }
        }
        return null;
    }
}

/*
 * HashMap from strings to integers, with its initial capacity given up front.
 */
package collections;

import java.util.HashMap;

public class LookupMap extends HashMap<String, Integer> {

    public LookupMap(int capacity) {
        super(capacity);
    }
}

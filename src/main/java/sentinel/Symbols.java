/*
 * Sentinel object that other code uses in place of null and compares by reference.
 */
package sentinel;

public class Symbols {

    public static final Object NULL = new Object();
}

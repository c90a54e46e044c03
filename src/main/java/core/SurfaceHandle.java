/*
 * Counts the uses of a surface. The decrement is synchronized, so concurrent decrements are not
 * lost.
 */
package core;

public class SurfaceHandle {

    public int useCount;

    public synchronized void decrementUseCount() {
        useCount--;
    }
}

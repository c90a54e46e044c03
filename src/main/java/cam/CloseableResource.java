/*
 * Resource released with a close method that takes no arguments and declares no exceptions.
 */
package cam;

public interface CloseableResource {

    void close();
}

/*
 * One-way finished flag. It is volatile, so a finish on one thread is seen by readers on other
 * threads.
 */
package load;

public class CompletionHandle {

    public volatile boolean finished;

    public void finish() {
        finished = true;
    }
}

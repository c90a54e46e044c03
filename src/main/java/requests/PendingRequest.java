/*
 * Tagged request that holds at most one completion handle. A second attach replaces the first.
 */
package requests;

import load.CompletionHandle;

public class PendingRequest {

    public final String tag;
    public CompletionHandle completer;

    public PendingRequest(String tag) {
        this.tag = tag;
    }

    /**
     * Keeps c and returns the tag.
     */
    public Object attach(CompletionHandle c) {
        completer = c;
        return tag;
    }
}

/*
 * FutureChain that keeps the input future it was built from.
 */
package chain;

import app.concurrent.ListenableFuture;

public class ChainedFuture extends FutureChain {

    public ListenableFuture inputFuture;

    public ChainedFuture(ListenableFuture inputFuture) {
        this.inputFuture = inputFuture;
    }
}

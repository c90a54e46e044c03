/*
 * Tracks pending IPC requests by integer id, and marks the connection released once none remain.
 */
package messaging;

import android.util.SparseArray;

public class IpcConnection {

    public final SparseArray<IpcRequest> pendingRequests = new SparseArray<>();
    public boolean released;

    /**
     * Released once no request is pending.
     */
    public synchronized void releaseIfIdle() {
        if (pendingRequests.size() == 0) {
            // Nothing in this class sets released back to false.
            released = true;
        }
    }
}

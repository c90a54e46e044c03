/*
 * One IPC request, holding its id and the task that carries its outcome.
 */
package messaging;

import core.RequestException;

import tasks.PendingTaskImpl;

public class IpcRequest {

    public final int requestId;
    public final PendingTaskImpl task = new PendingTaskImpl();

    public IpcRequest(int requestId) {
        this.requestId = requestId;
    }

    public void fail(RequestException e) {
        // The task keeps only its first outcome, so failing a request a second time has no further
        // effect.
        task.setFailure(e);
    }
}

/*
 * Records the status and cause of the most recent connection failure in public fields that other
 * code reads.
 */
package apimanager;

import status.ConnectionStatus;

public class ApiConnection {

    public ConnectionStatus failure;
    public Exception failureCause;

    public void onConnectionFailed(ConnectionStatus status, Exception cause) {
        failure = status;
        failureCause = cause;
    }
}

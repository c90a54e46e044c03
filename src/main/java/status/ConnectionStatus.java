/*
 * Connection outcome: an error code, a PendingIntent for resolving it, and a message, all fixed at
 * construction.
 */
package status;

import android.app.PendingIntent;

public class ConnectionStatus {

    public final int errorCode;
    public final PendingIntent resolution;
    public final String message;

    public ConnectionStatus(int errorCode, PendingIntent resolution, String message) {
        this.errorCode = errorCode;
        this.resolution = resolution;
        this.message = message;
    }
}

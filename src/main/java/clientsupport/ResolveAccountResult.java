/*
 * Result of resolving an account: a connection status and the binder of the account accessor, both
 * fixed at construction.
 */
package clientsupport;

import android.os.IBinder;

import status.ConnectionStatus;

public class ResolveAccountResult {

    public final ConnectionStatus connectionStatus;
    /**
     * A raw binder. Wrap it, for example in AccountAccessorProxy, to use it as an AccountAccessor.
     */
    public final IBinder accessorBinder;

    public ResolveAccountResult(ConnectionStatus connectionStatus, IBinder accessorBinder) {
        this.connectionStatus = connectionStatus;
        this.accessorBinder = accessorBinder;
    }
}

/*
 * Client-side AccountAccessor that returns the binder it was built with.
 */
package clientsupport;

import android.os.IBinder;

public class AccountAccessorProxy implements AccountAccessor {

    private final IBinder remote;

    public AccountAccessorProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}

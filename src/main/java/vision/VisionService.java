/*
 * Binder proxy for the vision service, built from a remote binder and its descriptor.
 */
package vision;

import android.os.IBinder;

import binder.RemoteProxy;

public class VisionService extends RemoteProxy {

    public VisionService(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }
}

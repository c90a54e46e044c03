/*
 * Wraps an Android Handler in its own type, for use on the device side.
 */
package compat;

import android.os.Handler;

public class DeviceHandlerWrapper {

    public final Handler handler;

    public DeviceHandlerWrapper(Handler handler) {
        this.handler = handler;
    }
}

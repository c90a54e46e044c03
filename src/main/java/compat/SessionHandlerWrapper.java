/*
 * Wraps an Android Handler as the handler type that a session holder takes.
 */
package compat;

import android.os.Handler;

public class SessionHandlerWrapper {

    public final Handler handler;

    public SessionHandlerWrapper(Handler handler) {
        this.handler = handler;
    }
}

/*
 * Base holder that pairs a camera capture session with a session handler wrapper, both final.
 */
package common;

import android.hardware.camera2.CameraCaptureSession;

import compat.SessionHandlerWrapper;

public class SessionCompatBase {

    public final CameraCaptureSession session;
    public final SessionHandlerWrapper handler;

    public SessionCompatBase(CameraCaptureSession session, SessionHandlerWrapper handler) {
        this.session = session;
        this.handler = handler;
    }
}

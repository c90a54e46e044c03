/*
 * Session holder that adds nothing to SessionCompatBase except its own type.
 */
package compat;

import android.hardware.camera2.CameraCaptureSession;

import common.SessionCompatBase;

public class SessionCompatApi28 extends SessionCompatBase {

    public SessionCompatApi28(CameraCaptureSession session, SessionHandlerWrapper handler) {
        super(session, handler);
    }
}

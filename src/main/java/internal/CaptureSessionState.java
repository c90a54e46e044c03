/*
 * State of one capture session: its registry, a completion handle, a list of deferred surfaces,
 * and a lock of its own.
 */
package internal;

import core.SurfaceHandle;

import load.CompletionHandle;

import java.util.List;

public class CaptureSessionState {

    public final Object lock = new Object();
    public final SessionRegistry registry;
    public final CompletionHandle sessionTracker = new CompletionHandle();
    /**
     * Not final, so the list can be replaced after construction.
     */
    public List<SurfaceHandle> deferredSurfaces;

    public CaptureSessionState(SessionRegistry registry, List<SurfaceHandle> deferredSurfaces) {
        this.registry = registry;
        this.deferredSurfaces = deferredSurfaces;
    }
}

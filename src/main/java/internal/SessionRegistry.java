/*
 * Tracks open and closing capture sessions in insertion order, under one lock.
 */
package internal;

import java.util.LinkedHashSet;
import java.util.Set;

public class SessionRegistry {

    public final Object lock = new Object();
    public final Set<CaptureSessionState> sessions = new LinkedHashSet<>();
    public final Set<CaptureSessionState> closingSessions = new LinkedHashSet<>();

    public void onSessionClosed(CaptureSessionState s) {
        synchronized (lock) {
            // Only the open set is changed, so a session that is also in closingSessions stays
            // there.
            sessions.remove(s);
        }
    }
}

/*
 * Holds the active recording and closes it with a finish code.
 */
package recording;

public class RecorderCore {

    public Recording activeRecording;
    public int pendingFinishCode;
    public Throwable errorCause;

    /**
     * The active recording takes code as its finish code and becomes closed.
     */
    public void finishRecording(int code) {
        // Requires activeRecording to be set. When it is null, this throws NullPointerException.
        activeRecording.finishCode = code;
        activeRecording.closed = true;
    }

    public static class Recording {

        public boolean closed;
        public int finishCode;
    }
}

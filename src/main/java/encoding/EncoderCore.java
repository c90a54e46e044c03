/*
 * Records the first error that an encoder reports.
 */
package encoding;

public class EncoderCore {

    /**
     * -1 means no error has been kept yet. A report whose type is -1 therefore leaves the slot
     * open, and a later report can still fill it.
     */
    public int errorType = -1;
    public String errorMessage;
    public Throwable error;

    /**
     * Keeps the first error reported; later ones are ignored.
     */
    public synchronized void reportError(int type, String message, Throwable cause) {
        if (errorType != -1) {
            return;
        }
        errorType = type;
        errorMessage = message;
        error = cause;
    }
}

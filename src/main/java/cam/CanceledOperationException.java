/*
 * Checked exception that carries only a message about the cancelled operation.
 */
package cam;

public class CanceledOperationException extends Exception {

    public CanceledOperationException(String message) {
        super(message);
    }
}

/*
 * Marker interface with no methods.
 */
package chain;

public interface CompletionCallback {
}

/*
 * Empty type with no state or behaviour.
 */
package messaging;

public class MessengerClient {
}

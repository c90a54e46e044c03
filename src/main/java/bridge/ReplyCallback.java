/*
 * Single-method interface through which a reply message is delivered.
 */
package bridge;

/**
 * The caller's message channel.
 */
public interface ReplyCallback {

    void reply(Object message);
}
